/*
 * Handles a click on a furniture list item by passing the item holder, its Furniture and its
 * adapter position to the outer FurnitureAdapter. Kind 0 reports a bookmark click, and kind 1
 * opens the furniture. All values are captured at construction, so the click reports the state
 * from when the listener was built.
 */
package unnamed;

import android.view.View;

import app.cart.FurnitureAdapter;
import com.talrerel.quadenix.core.model.objects.server.Furniture;

public final class FurnitureClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Fixed when the listener is created; if the list shifts afterwards, the stale position is
     * still what the adapter receives.
     */
    public final int position;
    public final Object holder;
    public final Object furniture;

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                FurnitureAdapter.FurnitureItem item = (FurnitureAdapter.FurnitureItem) holder;
                item.getOuter().notifyBookmarkClicked(item, (Furniture) furniture, position);
                break;
            case 1:
                FurnitureAdapter.FurnitureItem selectedItem = (FurnitureAdapter.FurnitureItem) holder;
                selectedItem.getOuter().openFurniture(selectedItem, (Furniture) furniture, position);
                break;
            default:
                throw null;
        }
    }

    public FurnitureClickListener(final int kind, final int position, final Object holder, final Object furniture) {
        this.kind = kind;
        this.position = position;
        this.holder = holder;
        this.furniture = furniture;
    }
}
