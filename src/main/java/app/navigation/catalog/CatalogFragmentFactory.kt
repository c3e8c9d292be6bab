/*
 * Turns catalog items into the pages that show them, through the base factory's fragmentOf hook,
 * which pairs a fragment from createFragment with a tag from createTag. The item's kind, and for
 * OTHER items its display mode, picks the fragment class. Most pages get an opening mode and the
 * destination given at construction. Each goTo runs the base navigation, then binds the item to
 * the optional list and reports the items to the optional callbacks.
 */
package app.navigation.catalog

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.NavigationFragmentFactory
import app.cart.controller.BaseNavigation as NavigationCallbacks
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.search.panel.ItemList
import app.search.panel.ScreenHost.Destination
import app.support.AnimationMode
import app.support.SlideDirection
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.CatalogListFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricBaseFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.quadenix.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import java.util.Locale

/**
 * itemList and callbacks may each be null; goTo then skips the binding or the report but still
 * runs the base navigation.
 */
class CatalogFragmentFactory(
        val descriptor: Int,
        private val itemList: ItemList<CatalogItem>?,
        private val callbacks: NavigationCallbacks<CatalogItem, *>?,
        private val targetedController: Destination
) : NavigationFragmentFactory<CatalogItem>() {
    /** Each move shows its item on the screen's lists, then tells the screen the new stack. */
    override fun goTo(item: CatalogItem, mode: AnimationMode) {
        // The list is bound and the items reported only after the base goTo returns, so an
        // exception there leaves both untouched.
        super.goTo(item, mode)
        itemList?.bindItem(item, SlideDirection.RIGHT_SIDE)
        callbacks?.onNavigationUpdated(this.items)
    }

    fun createFragment(item: NavigationItem): Fragment {
        // The cast makes item a CatalogItem for the rest of the method; any other NavigationItem
        // fails here with a ClassCastException.
        item as CatalogItem
        // The when has no else branch, so as an expression it must cover every ItemKind; a new
        // kind will not compile until it gets a branch.
        return when (item.kind) {
            CatalogItem.ItemKind.CATALOGS -> {
                // The list page gets only the opening arguments, no item. DRAWER is chosen when
                // the destination's name contains DRAWER in any case, so SIDE_DRAWER gives DRAWER
                // and MAIN gives NORMAL.
                CatalogListFragment().also { fragment ->
                    fragment.arguments = Bundle().also {
                        BaseFragment.putOpeningArguments(it,
                                if (targetedController.name.uppercase().contains("DRAWER")) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                                targetedController
                        )
                    }
                }
            }
            CatalogItem.ItemKind.CATEGORIES,
            CatalogItem.ItemKind.MAIN_CATEGORIES -> {
                CatalogCategoryGridFragment().also { fragment ->
                    fragment.arguments = Bundle().also {
                        BaseFragment.putOpeningArguments(it,
                                if (targetedController.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                                targetedController
                        )
                        // Both category kinds open the grid page, which also receives the item
                        // itself, serialized under CATALOG_ITEM_KEY.
                        it.putSerializable("CATALOG_ITEM_KEY", item)
                    }
                }
            }
            CatalogItem.ItemKind.FURNITURES -> {
                // Furniture items get the same key, but here the drawer test upper-cases the name
                // with the default locale.
                CatalogCategoryChildFragment().also { fragment ->
                    fragment.arguments = Bundle().also {
                        BaseFragment.putOpeningArguments(it, if (targetedController.name.uppercase(Locale.getDefault()).contains("DRAWER")) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, targetedController)
                        it.putSerializable("CATALOG_ITEM_KEY", item)
                    }
                }
            }
            CatalogItem.ItemKind.OTHER -> {
                // The three parametric pages build their whole bundle through
                // CatalogParametricBaseFragment.createArguments from the item and destination.
                when (item.displayMode) {
                    CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                    CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> {
                        CatalogParametricDimensionsFragment().also { fragment -> fragment.arguments = CatalogParametricBaseFragment.createArguments(item, targetedController) }
                    }
                    CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT -> {
                        CatalogParametricItemCountFragment().also { fragment -> fragment.arguments = CatalogParametricBaseFragment.createArguments(item, targetedController) }
                    }
                    CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> {
                        CatalogParametricItemCountOptissimeFragment().also { fragment -> fragment.arguments = CatalogParametricBaseFragment.createArguments(item, targetedController) }
                    }
                    CatalogItem.DisplayMode.CONTACT_FORM -> {
                        // The contact form gets only the opening arguments, not the item.
                        CatalogContactFormFragment().also { fragment ->
                            fragment.arguments = Bundle().also { BaseFragment.putOpeningArguments(it, if (targetedController.name.uppercase(Locale.getDefault()).contains("DRAWER")) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, targetedController) }
                        }
                    }
                    else -> {
                        // Any other display mode under OTHER is rejected.
                        throw IllegalArgumentException("Unsupported display mode : " + item.displayMode)
                    }
                }
            }
            CatalogItem.ItemKind.CONFIGURATION -> {
                // The datasheet keeps the opening arguments at the top level and parcels the item
                // one level down, inside an inner bundle.
                DatasheetFragment().also { fragment ->
                    val arguments = Bundle().also {
                        BaseFragment.putOpeningArguments(it,
                                if (targetedController.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                                targetedController
                        )
                    }
                    val innerArguments = Bundle()
                    innerArguments.putParcelable("DATASHEET_CATALOG_ITEM_KEY", item)
                    arguments.putBundle("DATASHEET_INNER_BUNDLE_KEY", innerArguments)
                    fragment.arguments = arguments
                }
            }
        }
    }

    fun createTag(item: NavigationItem): String {
        item as CatalogItem
        // Layout: NavigationFragmentTag_, then the category id or -1, the display mode and the
        // destination name; id 42, CONTACT_FORM and MAIN give
        // NavigationFragmentTag_42_CONTACT_FORM_MAIN. The kind is left out, so items sharing all
        // three share a tag.
        return StringBuilder("NavigationFragmentTag_").also { tag ->
                item.category?.let { tag.append(it.id()) } ?: tag.append(-1L)
                // also returns the builder itself, so this block's result is dropped and the
                // appends below continue on the same builder.
                tag
                        .append("_")
                        .append(item.displayMode.name)
        }
                .append("_")
                .append(this.targetedController.name)
                .toString()
    }

    // For NavigationFragmentFactory.showTop.
    override fun fragmentOf(item: CatalogItem): Pair<Fragment, String> = createFragment(item) to createTag(item)
}
