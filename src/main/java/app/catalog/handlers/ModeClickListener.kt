/*
 * Click listener bound to one CatalogTab; a tap asks the multi-catalog fragment's controller to
 * select that tab, and does nothing when the controller is null.
 */
package app.catalog.handlers

import android.view.View
import app.search.panel.catalog.CatalogTab
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment

class ModeClickListener(
    private val owner: MultiCatalogFragment,
    private val mode: CatalogTab
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.controller?.selectTab(mode)
    }
}
