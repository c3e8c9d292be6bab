/*
 * Gathers the views of the multi-catalog screen at construction: the tab buttons keyed by
 * CatalogTab, the row and containers around them, and a TopBar over the title and filter views.
 * The buttons map is a linkedMapOf, so iterating it gives collection, catalog, then bookmarks. The
 * buttons row is looked up lazily, on first read. TopBar changes only its two views, either at
 * once or as a 250 ms fade.
 */
package app.catalog.handlers

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.search.panel.catalog.CatalogTab
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Views of the catalog inside the 3D view ([com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment]):
 * the top bar with the shown catalog's title, the bar of tab buttons and the container the tab's
 * catalog fragment goes in.
 */
class MultiCatalogButtonsHolder(view: View) : BaseViewHolder(view) {

    /** The button of each tab, in bar order. */
    val buttons: Map<CatalogTab, View> = linkedMapOf(
        CatalogTab.COLLECTION to findView(R.id.fragment_multi_catalog_collection_button),
        CatalogTab.CATALOG to findView(R.id.fragment_multi_catalog_catalog_button),
        CatalogTab.BOOKMARKS to findView(R.id.fragment_multi_catalog_bookmarks_button)
    )

    /** The row of tab buttons, weighted one per visible tab. */
    val buttonsLayout: Lazy<LinearLayout> = lazyView(R.id.fragment_multi_catalog_buttons)

    /** What holds the tab buttons: hidden when there is nothing to switch between. */
    val buttonsContainerView: View = findView(R.id.fragment_multi_catalog_buttons_container)

    /** Where the current tab's catalog fragment goes. */
    val containerView: View = findView(R.id.fragment_multi_catalog_container)

    /**
     * Both views are found here, at construction, so the layout must contain them.
     */
    val topBar = TopBar(findView(R.id.fragment_multi_catalog_title), findView(R.id.fragment_multi_catalog_filter))

    /**
     * The bar over the catalog: the shown catalog's title, and a mark lit while a search filter
     * narrows it.
     */
    class TopBar(private val titleView: TextView, private val filterView: View) {

        // Only the title text changes. With animate it fades in from 0 to 1 over 250 ms; without
        // it the alpha is left as it is.
        fun setFilterText(text: String, animate: Boolean) {
            titleView.text = text
            if (animate) {
                titleView.alpha = 0f
                titleView.animate().alpha(1f).setDuration(250).start()
            }
        }

        // Setting both selected and activated lets a drawable keyed on either state follow the
        // mark.
        fun setFilterSelected(selected: Boolean, animate: Boolean) {
            filterView.isSelected = selected
            filterView.isActivated = selected
            // Example: deselecting with animate fades the mark from its current alpha to 0.5 over
            // 250 ms; without animate it jumps to 0.5.
            val alpha = if (selected) 1f else 0.5f
            if (animate) filterView.animate().alpha(alpha).setDuration(250).start()
            else filterView.alpha = alpha
        }
    }
}
