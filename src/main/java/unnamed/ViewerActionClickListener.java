/*
 * Handles two toolbar actions of a catalog view, reached through an UpdateToolbarButtons owner.
 * Both cases get the CatalogController from the owner's catalog fragment and pass it the owner's
 * catalog item: index 0 shows search results for the item and 1 shows all its children. A null
 * controller throws, and any other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.search.panel.catalog.CatalogController;
import app.catalog.handlers.UpdateToolbarButtons;

import kotlin.jvm.internal.Intrinsics;

public final class ViewerActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final int caseIndex;

    public ViewerActionClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
                UpdateToolbarButtons owner = (UpdateToolbarButtons) this.owner;

                CatalogController controller = owner.getCatalogFragment().getCatalogController();
                // The controller is looked up on each click, so it must be set on the catalog
                // fragment by the time the button is tapped.
                if (controller != null) {
                    controller.showSearchResults(((UpdateToolbarButtons) this.owner).getCatalogItem());
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
                break;
            case 1:
                UpdateToolbarButtons owner1 = (UpdateToolbarButtons) this.owner;

                CatalogController controller1 = owner1.getCatalogFragment().getCatalogController();
                // Same lookup as case 0; only the controller method differs.
                if (controller1 != null) {
                    controller1.showAllChildren(((UpdateToolbarButtons) this.owner).getCatalogItem());
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
                break;
            default:
                throw null;
        }
    }
}
