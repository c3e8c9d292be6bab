package app.catalog.handlers

import android.view.View
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers

/**
 * A door count button of the item count step: chooses its count, then marks the button of the
 * chosen count.
 */
class ItemCountButtonClick(private val creator: ItemCountButtonCreator) : View.OnClickListener {
    override fun onClick(v: View) {
        val fragment = creator.fragment
        fragment.controller?.cursor?.selection?.put(Integers.ITEM_COUNT, creator.count)
        fragment.runOnView(ItemCountButtonUpdater(fragment))
    }
}
