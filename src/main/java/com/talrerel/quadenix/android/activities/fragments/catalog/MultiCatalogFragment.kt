/*
 * Shows a catalog screen split into up to three tabs (collection, catalog, bookmarks), with a row
 * of buttons for switching between them. onAttach finds the MultiCatalogController for the
 * targeted screen and registers this fragment as its listener. It passes the items from the
 * fragment arguments to that controller and may pick a starting tab. The controller then calls
 * back through CatalogListener (onTabsChanged, onTabsReset, onFilterChanged) to update the buttons
 * and top bar. onDetach unregisters the fragment and drops the controller.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.search.panel.ScreenHost as Controller
import app.quadenix.android.client.interfaces.controllers.catalog.CatalogListener
import app.search.panel.catalog.CatalogTab
import app.cart.controller.MultiCatalogController
import app.ralralix.listeners.FragmentViewAction
import app.catalog.handlers.ModeClickListener
import app.catalog.handlers.MultiCatalogButtonsHolder
import app.catalog.handlers.MultiCatalogStateHandler
import app.catalog.handlers.MultiCatalogStateReceiver
import app.catalog.handlers.SwitchCatalogContent
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

class MultiCatalogFragment : BaseFragment<MultiCatalogButtonsHolder>(), CatalogListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    var controller: MultiCatalogController? = null
    var tabsVisible: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_multi_catalog, container, false)
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        // The receiver gets the catalog state once the view is ready, and the tab setup below
        // reads everything from that state.
        runOnView(MultiCatalogStateReceiver(this) {
            // When fullWidth is false, the width comes from a fixed dimension resource instead of
            // filling the parent.
            view.layoutParams.width =
                if (it.fullWidth) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    this.resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
                }
            for ((tab, button) in buttons) {
                button.setOnClickListener(ModeClickListener(this@MultiCatalogFragment, tab))
            }
            // Every button starts out following the layout's visibility, and only the state's tabs
            // are switched to visible here.
            for (tab in it.tabs) {
                // Shows the button of each available tab
                onTabsChanged(tab, null)
            }
            // Passes false so the first content switch runs without animation, while tab resets
            // from the controller animate.
            refreshTabs(false)
            it.selectTab(it.initialTab)
        })
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = getController().findScreen(getTargetedController()) as MultiCatalogController
        val nullSafeCatalogController = controller ?: return
        nullSafeCatalogController.addListener(this)
        // This must be worked out before the arguments set new items, because it looks at the tab
        // chosen before this attach.
        val resetTabOnOpen = nullSafeCatalogController.currentTab() == null
                || resources.getBoolean(R.bool.configurator_catalog_reset_tab_on_open)
        val args = arguments
        if (args != null) {
            // These keys must match the ones written in newInstance, and a key that was never
            // written reads back as null.
            nullSafeCatalogController.setCatalogItem(args.getSerializable("CATALOG_ITEM_KEY") as CatalogItem?)
            nullSafeCatalogController.setCollectionItem(
                args.getSerializable("COLLECTION_ITEM_KEY") as CatalogItem?
            )
            nullSafeCatalogController.setBookmarksItem(
                args.getSerializable("BOOKMARKS_ITEM_KEY") as CatalogItem?
            )
        }
        if (resetTabOnOpen) {
            // Priority is collection, then catalog, then bookmarks. For example, with only catalog
            // and bookmarks tabs present, CATALOG is chosen, and with no tabs the current tab
            // becomes null.
            val newTab = when {
                nullSafeCatalogController.collectionTab() != null -> CatalogTab.COLLECTION
                nullSafeCatalogController.catalogTab() != null -> CatalogTab.CATALOG
                nullSafeCatalogController.bookmarksTab() != null -> CatalogTab.BOOKMARKS
                else -> null
            }
            nullSafeCatalogController.setCurrentTab(newTab)
        }
    }

    override fun onDetach() {
        // Unregisters before the field is cleared so the controller holds no callback to a
        // detached fragment.
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }

    private fun refreshTabs(animate: Boolean) {
        val action: SwitchCatalogContent = SwitchCatalogContent(this, animate)
        runOnViewCreated(MultiCatalogStateHandler(this, action))
    }

    override fun onTabsChanged(catalogTabToShow: CatalogTab?, catalogTabToHide: CatalogTab?) {
        runOnViewCreated(MultiCatalogStateHandler(this, {
            if (catalogTabToShow != null) {
                buttons[catalogTabToShow]?.visibility = View.VISIBLE
            }
            if (catalogTabToHide != null) {
                buttons[catalogTabToHide]?.visibility = View.GONE
            }
            // The weight sum is set to the number of visible tabs, so three tabs give a weightSum
            // of 3.
            val tabsCount = it.tabs.size
            buttonsLayout.value.weightSum = tabsCount.toFloat()
            // With zero or one tab, the whole button row is hidden because there is nothing to
            // switch between.
            buttonsContainerView.visibility = if (tabsCount <= 1) View.GONE else View.VISIBLE
        }))
    }

    override fun onTabsReset() {
        // Animated, unlike the non-animated refresh done during onCreateView.
        refreshTabs(true)
    }

    override fun createContentHolder(view: View): MultiCatalogButtonsHolder = MultiCatalogButtonsHolder(view)

    override fun onFilterChanged(text: String, filtered: Boolean) {
        withContentHolder<MultiCatalogButtonsHolder> {
            // Both updates skip animation so the top bar simply reflects the controller's current
            // filter.
            topBar.setFilterSelected(filtered, animate = false)
            topBar.setFilterText(text, animate = false)
        }
    }

    companion object {
        fun newInstance(
            targetController: Controller.Destination,
            catalogItem: CatalogItem? = null,
            collectionItem: CatalogItem? = null,
            bookmarksItem: CatalogItem? = null
        ): MultiCatalogFragment {
            val fragment = MultiCatalogFragment()
            val arguments = Bundle()
            // Destinations inside the drawer open in DRAWER mode, and all others open in NORMAL
            // mode.
            val openingMode = if (targetController.isInDrawer()) {
                BaseFragment.OpeningMode.DRAWER
            } else {
                BaseFragment.OpeningMode.NORMAL
            }
            BaseFragment.putOpeningArguments(arguments, openingMode, targetController)

            // Items are only stored when they are non-null, and onAttach then reads missing keys
            // as null.
            catalogItem?.let {
                arguments.putSerializable("CATALOG_ITEM_KEY", it)
            }

            collectionItem?.let {
                arguments.putSerializable("COLLECTION_ITEM_KEY", it)
            }

            bookmarksItem?.let {
                arguments.putSerializable("BOOKMARKS_ITEM_KEY", it)
            }

            fragment.setArguments(arguments)
            return fragment
        }
    }

}
