/*
 * Function1 called with the clicked View that sends a catalog action to a CatalogController owner,
 * with the item held in the furniture field. Index 0 opens the item's datasheet with 0, 1 selects
 * it as a Configuration with false, 2 visualizes it with false, and 3 opens its URL. Each case
 * returns Unit once the controller call completes. A null View is rejected, and any other index
 * throws NullPointerException.
 */
package unnamed;

import android.view.View;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Furniture;

import app.search.panel.catalog.CatalogController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FurnitureActionLambda extends Lambda implements Function1 {
    public final Object owner;
    /**
     * Untyped so one class serves both item kinds: cases 0, 2 and 3 cast it to Furniture and case
     * 1 to Configuration, so the object passed in must match the index used.
     */
    public final Object furniture;
    public final int caseIndex;

    public FurnitureActionLambda(final int caseIndex, final Object owner, final Object furniture) {
        super(1);
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.furniture = furniture;
    }

    @Override
    public final Object invoke(Object input) {

        switch(this.caseIndex) {
            case 0: {
                View it = (View) input;
                if (it != null) {
                    CatalogController listener = (CatalogController) this.owner;
                    Furniture item = (Furniture) this.furniture;
                    // A null item fails here with a message naming furniture, before the
                    // controller sees it.
                    Intrinsics.checkNotNullExpressionValue(item, "furniture");
                    listener.openDatasheet(item, 0);

                    return Unit.INSTANCE;
                } else {
                    // Reached only with a null View; the check throws, so the throw after it is
                    // not reached.
                    Intrinsics.checkNotNullParameter(it, "it");
                    throw null;
                }
            }
            case 1: {
                View it = (View) input;
                if (it != null) {
                    ((CatalogController) this.owner).onConfigurationSelected((Configuration) this.furniture, false);

                    return Unit.INSTANCE;
                } else {
                    Intrinsics.checkNotNullParameter(it, "it");
                    throw null;
                }
            }
            case 2: {
                View it = (View) input;
                if (it != null) {
                    CatalogController listener = (CatalogController) this.owner;
                    Furniture item = (Furniture) this.furniture;
                    Intrinsics.checkNotNullExpressionValue(item, "furniture");
                    listener.visualizeFurniture(item, false);

                    return Unit.INSTANCE;
                } else {
                    Intrinsics.checkNotNullParameter(it, "it");
                    throw null;
                }
            }
            case 3: {
                View it = (View) input;
                if (it != null) {
                    CatalogController listener = (CatalogController) this.owner;
                    Furniture item = (Furniture) this.furniture;
                    Intrinsics.checkNotNullExpressionValue(item, "furniture");
                    listener.openFurnitureUrl(item);

                    return Unit.INSTANCE;
                } else {
                    Intrinsics.checkNotNullParameter(it, "it");
                    throw null;
                }
            }
        }
        // Reached only for an index outside 0 to 3.
        throw null;
    }
}
