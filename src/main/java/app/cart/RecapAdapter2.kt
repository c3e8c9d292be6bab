/*
 * Extends RecapAdapter with full-width rows and one-at-a-time selection, built on the base
 * adapter's selection calls. selectPosition clears the selection, toggles one row and refreshes
 * it, and selectedPosition reads the first selected position.
 */
package app.cart

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.model.RecapContent
import app.search.views.RecapItemView
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * The recap of one configuration in the configurator's recap tool (ToolRecapItem): the rows of
 * [RecapAdapter] spanning the list's width, one of them selected at a time; [furniture] is the
 * recapped furniture, in [category], and [view] the recap view the rows belong to.
 */
class RecapAdapter2(
    fragment: Fragment,
    val view: RecapItemView,
    val furniture: Furniture,
    val category: Category?,
) : RecapAdapter(fragment, ViewGroup.LayoutParams.MATCH_PARENT) {

    /** A row of the recap, shown as the cart recap's rows are. */
    class RecapItem(outer: RecapAdapter2, item: RecapContent) : RecapAdapter.RecapItem(outer, item)

    /** The position of the selected row; null when none is. */
    val selectedPosition: Int?
        get() = selectedPositions().firstOrNull()

    /** Selects the row at [position] alone. */
    fun selectPosition(position: Int) {
        clearSelection()
        toggleSelection(position)
        /**
         * Only the newly selected row is notified by this call.
         */
        notifyItemChanged(position)
    }
}
