/*
 * A list of category tiles built on ItemAdapter: setItems and showLoading replace the data set,
 * each CategoryItem binds its tile's label and photo, and a tile click goes to onItemClick, which
 * hands the category and its position to every registered ChooserController. The horizontal flag
 * is passed on to each tile's view holder.
 */
package app.ui.partchooser

import android.view.View
import androidx.fragment.app.Fragment
import app.chooser.controller.PartChooser.ChooserCategory
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The list of a chooser's sub-categories (ChooserCategories_Base): one tile per category, its
 * label and photo. A click opens the category through the chooser controllers listening.
 * [horizontal] when the chooser lies along the bottom of the configurator (tiles then take the
 * full height).
 */
class ChooserCategoriesData(
    fragment: Fragment,
    val horizontal: Boolean,
) : BasePartChooserAdapter<ChooserCategory>(fragment, false) {

    /** Controllers told when a category is clicked. */
    val listeners: MutableSet<ChooserController> = LinkedHashSet()

    /** The chooser runs down the side (one column), unless it is [horizontal]. */
    val isVertical: Boolean
        get() = !horizontal

    /** Drops the categories shown, so the page's loader shows while new ones load. */
    fun showLoading() {
        // An empty set leaves no content item, so ItemAdapter's post-update check tells attach
        // listeners the list turned empty, if it held content before.
        updateDataSet(emptyList())
    }

    /** Shows [items] in place of the current ones. */
    fun setItems(items: List<ListItem<ChooserCategory, out FlexibleViewHolder>>) {
        updateDataSet(items)
    }

    override fun onItemClick(item: ListItem<ChooserCategory, out FlexibleViewHolder>, position: Int): Boolean {
        val category = item.content()
        // Iterates over a copy, so a controller may add or remove listeners while being told.
        listeners.toList().forEach { it.onSectionItemClicked(category, position) }
        // Returning false lets ItemAdapter's click listener go on to onItemLongClick, whose result
        // then decides.
        return false
    }

    /** One category tile. */
    inner class CategoryItem(category: ChooserCategory) :
        BasePartChooserAdapter<ChooserCategory>.CategoryItem<CategoryViewHolder>(category) {

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): CategoryViewHolder =
            CategoryViewHolder(view, adapter, horizontal)

        // Categories come without headers or footers; the tile holder serves all the same.
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): CategoryViewHolder =
            CategoryViewHolder(view, adapter, horizontal)

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemHolder: CategoryViewHolder,
            position: Int,
            payloads: List<*>?,
        ) {
            val category = content()
            itemHolder.titleView.text = category.label
            // The options looked up for photoStyle may be missing; the photo then loads without
            // extra options, through the list fragment's request manager when it has one.
            val options = glideOptionsByStyle[photoStyle]
            val request = glide(itemHolder.photoView.context).load(category.photoUrl)
            (if (options != null) request.apply(options) else request).into(itemHolder.photoView)
        }
    }

    /** The views of a category tile. */
    class CategoryViewHolder(view: View, adapter: FlexibleAdapter<*>, horizontal: Boolean) :
        CategoryItemHolder(view, adapter, horizontal)
}
