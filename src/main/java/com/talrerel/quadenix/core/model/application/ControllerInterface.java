package com.talrerel.quadenix.core.model.application;

import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Catalog;

/**
 * What the SDK asks the app's controller: its feature switches, the main catalog, the shade and
 * accessory configs of the catalog data, and the events it must react to (user or language
 * change). {@link Model#controller()} returns the one {@link Model} was initialised with.
 *
 * <p>Java rather than Kotlin because Kotlin callers read the switches both as calls
 * ({@code isCachedJsonEnabled()}) and as properties ({@code isCachedJsonEnabled}), which only a
 * Java getter allows.
 */
public interface ControllerInterface {
    /** Called when the logged-in user changes; {@code value} is null when nobody is logged in. */
    void onUserIdChanged(String value);

    /** Called after the app language changed, so that cached texts are rebuilt. */
    void onLanguageChanged();

    /** The server endpoint that receives quotes. */
    String quoteEndpoint();

    /** The shade config of a dressing, or null when it has none. */
    ShadeConfig shadeConfigFor(long dressingId);

    /** The accessory config of an accessory within an assembly ({@code assemblyId} may be null). */
    AccessoryConfig accessoryConfigFor(long id, Long assemblyId);

    /** Whether catalogs are shown in preview (unpublished) mode. */
    boolean isPreviewModeEnabled();

    /** Whether the catalog is downloaded as cached JSON files. */
    boolean isCachedJsonEnabled();

    /** Whether the user chooses how to access the catalog at start. */
    boolean isCatalogAccessChooserEnabled();

    /** Whether the app runs as an in-store kiosk. */
    boolean isStoreModeEnabled();

    /** Whether the 3D view of {@code configuration} shows a toolbar. */
    boolean isUsing3DToolbar(Configuration configuration);

    /** The main catalog, or null before it is downloaded. */
    Catalog mainCatalog();
}
