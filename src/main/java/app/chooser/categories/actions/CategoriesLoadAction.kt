/*
 * Wraps a list of category items as a no-argument function that hands the items to the fragment's
 * adapter when invoked.
 */
package app.chooser.categories.actions

import app.chooser.controller.PartChooser.ChooserCategory
import app.ui.partchooser.ChooserCategoriesData
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategories_Base

/**
 * Puts the category tiles built by [ChooserCategories_Base.prepareItems] in the page's list.
 */
class CategoriesLoadAction(
    private val fragment: ChooserCategories_Base,
    private val items: List<ChooserCategoriesData.CategoryItem>,
) : () -> Unit {
    override fun invoke() {
        // When the fragment has no adapter at that moment, the items are not shown.
        fragment.adapter?.setItems(items)
    }
}
