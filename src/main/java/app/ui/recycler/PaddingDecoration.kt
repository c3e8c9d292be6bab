/*
 * Sets each item's offsets in the list: items the inherited isFixed check picks get none, and
 * every other item gets the same margin on all four sides.
 */
package app.ui.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Pads every item but the fixed types by [numberOfPixels] on each side.
 */
class PaddingDecoration(private val numberOfPixels: Int) : FixedTypesDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isFixed(view, parent)) {
            outRect.setEmpty()
        } else {
            // With 8 pixels, each side gets 8, so two neighbouring padded items end up 16 pixels
            // apart.
            outRect.set(numberOfPixels, numberOfPixels, numberOfPixels, numberOfPixels)
        }
    }
}
