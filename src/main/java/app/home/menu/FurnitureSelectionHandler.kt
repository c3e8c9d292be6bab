/*
 * Shows the popup for the fragment's current furniture, or, with none selected, tells the
 * controller the point changed to null.
 */
package app.home.menu

import app.support.AnimationMode
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import item.popup.ItemPopup.FurnitureItem

internal class FurnitureSelectionHandler(private val fragment: HomeFragment) :
    (HomeLayoutViews) -> Unit {
    override fun invoke(views: HomeLayoutViews) {
        // Read once into a local so the null check and the popup use the same value.
        val currentFurniture = fragment.currentFurniture
        if (currentFurniture != null) {
            views.popup.show(
                fragment,
                FurnitureItem(currentFurniture),
                AnimationMode.ANIMATE
            )
        } else {
            fragment.controller!!.onPointChanged(fragment, null)
        }
    }
}
