package app.visualization.ar

import android.view.View

/**
 * Needs the recap controller to be set, otherwise the click throws.
 */
class ToolbarClickListener(private val owner: CatalogItemsCapture) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.outer.recapController!!.showSenderForm()
    }
}
