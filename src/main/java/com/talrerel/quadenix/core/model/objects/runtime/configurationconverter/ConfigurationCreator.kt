/*
 * Describes the callbacks an app implements so configurations can be built from references.
 * readConfigurationId first calls createConfiguration. For each part token it calls
 * isPartAvailable and then createPart, reporting failures through onNonFatalError. Then come
 * fillAccessoryData and fillShadesData for all parts read, and onConfigurationReady last.
 * needsDiff gates the registerNewPart and registerRemovedParts reports.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter

import app.core.base.data.util.function.Function
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Theme

/**
 * What the SDK needs from the app to build configurations from references (configuration ids,
 * default configurations, themes): find furnitures, parts and themes in the catalog data, fill
 * their data, and hear about the results.
 */
interface ConfigurationCreator {
    /**
     * True when the creator wants to be told about the parts added and removed while building
     * ([registerNewPart], [registerRemovedParts]).
     */
    fun needsDiff(): Boolean

    /**
     * Parts added while building, keyed by part type and id.
     */
    fun registerNewPart(parts: Map<Pair2<ModelType, Long>, BasePart<*>>?)

    /**
     * Parts removed while building, keyed by part type and id.
     */
    fun registerRemovedParts(parts: Map<Pair2<ModelType, Long>, BasePart<*>>?)

    /**
     * A new configuration of the furniture with the reference [productReference], with the first
     * theme the [themes] give; with [reuseParts], a modular furniture starts from its default
     * configuration.
     */
    fun createConfiguration(
        productReference: String,
        themes: List<Function<Configuration, Theme?>>?,
        reuseParts: Boolean,
    ): Configuration

    /**
     * The part named by [partToDisplay], placed for [target].
     */
    fun createPart(target: Configuration, partToDisplay: PartToDisplay): BasePart<*>

    /**
     * True when the part named by [partToDisplay] exists and fits its place on [target].
     */
    fun isPartAvailable(target: Configuration, partToDisplay: PartToDisplay): Boolean

    /**
     * The theme with the config choice [configChoice] for [configuration], if any.
     */
    fun createTheme(configuration: Configuration?, partId: Long?, configChoice: String): Theme?

    fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>?)

    /**
     * Fills only what the 3D construction of [accessories] needs.
     */
    fun fillConstructionData(catalog: Catalog, accessories: List<Accessory>?)

    /**
     * readConfigurationId calls it once with all shades of the configuration built, right after
     * fillAccessoryData.
     */
    fun fillShadesData(catalog: Catalog, shades: List<Shade>)

    /**
     * readConfigurationId calls this last, once every part is stored and filled, with the
     * configuration it then returns.
     */
    fun onConfigurationReady(configuration: Configuration?)

    /**
     * A problem that did not stop the building, such as a part that no longer exists.
     */
    fun onNonFatalError(error: Throwable?)
}
