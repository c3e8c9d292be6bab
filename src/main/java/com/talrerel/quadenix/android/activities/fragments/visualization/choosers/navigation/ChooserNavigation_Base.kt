/*
 * Hosts a part chooser's navigation area together with its search panel, and rebuilds which
 * category the navigation shows whenever the search is cleared. The fragment gets its
 * ChooserController in onAttach. onCreate builds the SearchAdapter from that controller, and
 * onCreateView asks the controller to prepare views before inflating and queuing ViewSetup on the
 * view holder. Shared state lives in the controller's rootSearch: search flags, search items, the
 * shade result and the navigation stack. onSearchCleared reads that state to pick one
 * ChooserContent and then applies, pushes or replaces it on that stack. onDetach unregisters the
 * fragment and clears the controller, so members that use chooserController with !! must only run
 * between attach and detach.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import app.activities.base.RefreshFilter
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable as RefreshLevel
import app.chooser.controller.PartChooser.ChooserCategory
import app.cart.SearchAdapter
import app.navigation.chooser.ChooserContent
import app.search.panel.ScreenHost
import app.search.panel.ShadeChooser
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController
import app.search.panel.Searchable
import app.ui.chooser.navigation.ChooserNavigationList as ItemList
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.SelectionSource
import app.support.ViewAnimator
import com.talrerel.quadenix.core.util.json.JsonProviderException
import app.ui.ContentHolderFactory
import app.ui.chooser.ChooserContainerBinder
import app.ui.chooser.navigation.SearchButtonsBinder
import app.ui.chooser.navigation.SearchPanelToggler
import app.ui.chooser.navigation.SearchResetAction
import app.ui.recycler.RecyclerSetup
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultiple

/**
 * controllerKey is the destination looked up through getController().findScreen in onAttach to
 * obtain this fragment's ChooserController.
 */
abstract class ChooserNavigation_Base(val controllerKey: ScreenHost.Destination) : BaseFragment<ChooserNavigation_Base.SearchViewHolder>(), Searchable, ItemList {
    var searchAdapter: SearchAdapter? = null
    var chooserController: ChooserController? = null
    /**
     * Always true here; subclasses change behaviour by overriding isManageContent, not this field.
     */
    val manageContent: Boolean = true
    @IdRes
    abstract fun getNavigationContainerId(): Int

    abstract fun getItemId(): Long

    abstract fun hasSections(): Boolean

    abstract fun showSpringboardItems(): Boolean

    /**
     * Only onSearchCleared calls this, and only when isManageContent() is false, so a subclass
     * returning false there must override this or clearing the search throws.
     */
    open fun getDefaultItem(): ChooserContent =
        throw JsonProviderException("Manage content is set to ${isManageContent()}. If true, this must be overriden")

    /**
     * Does nothing unless the parent fragment is a Chooser_Container and a controller is attached;
     * the cast fails if the parent is some other fragment type.
     */
    open fun selectItem(content: ChooserContent) {
        val chooser = parentFragment as Chooser_Container?
        if (!(chooser == null || chooserController == null)) {
            chooser.runOnView(ChooserContainerBinder(chooser, this, chooserController!!, content))
        }
    }

    /**
     * Throws if read while no controller is attached, for example after onDetach.
     */
    val searchState: ShadeChooser.ShadeSearchState
        get() = chooserController!!.rootSearch

    /**
     * The apply button's label mirrors the current query text.
     */
    override fun onQueryChanged(query: String) {
        runOnView { viewHolder: SearchViewHolder -> viewHolder.searchApplyBtn.text = query }
    }

    override val isEmpty: Boolean
        get() = false

    override fun clearItems() {
    }

    /**
     * Reading this property has side effects: with the view attached, an open search is hidden
     * through updateNavigation and true is returned; otherwise one navigation level is popped, and
     * false is returned when there is no navigation.
     */
    override val isNavigationVisible: Boolean
        get() = runIfViewAttached({
            hasAvailableSearch(this)
            // Without an attached view the result is always false; the hasAvailableSearch result
            // is discarded.
            false
        }, { _: SearchViewHolder, _: () -> Boolean ->
            if (searchState.flags.searchOpened) {
                updateNavigation(this, false, false)
                true
            } else {
                searchState.navigation?.popBack() ?: false
            }
        })

    override fun createContentHolder(itemView: View): SearchViewHolder {
        return SearchViewHolder(itemView)
    }

    /**
     * Holds the search panel views, which are looked up once in onCreate2; the lateinit fields
     * must not be touched before that runs.
     */
    inner class SearchViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var searchView: View
        lateinit var searchRecycler: RecyclerView
        lateinit var searchApplyBtn: TextView
        lateinit var searchResetBtn: View
        lateinit var navigationContainer: View
        override fun onCreate2(savedInstanceState: Bundle?) {
            searchView = findView<View>(R.id.fragment_part_chooser_search)
            searchRecycler = findView<RecyclerView>(R.id.fragment_part_chooser_search_recycler)
            searchApplyBtn = findView<TextView>(R.id.fragment_part_chooser_search_apply)
            searchResetBtn = findView<View>(R.id.fragment_part_chooser_search_reset)
            navigationContainer = findView<View>(R.id.fragment_part_chooser_navigation_container)
            // Gives the inflated container the same id passed to showShadeChooser in onAttach, so
            // the child chooser fragment can be placed into it.
            navigationContainer.id = getNavigationContainerId()
        }

        /**
         * Fades only the navigation container, in or out, using the caller's animation mode.
         */
        fun animateVisibility(visible: Boolean, animationMode: AnimationMode) {
            val type = if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            val animator = ViewAnimator(navigationContainer, type, null)
            animator.mode = animationMode
            animator.startWithOptionalDelay()
        }
    }

    /**
     * Runs once the view exists. It refills the search list if search is enabled, then decides
     * which ChooserContent the navigation should show and applies it.
     */
    override fun onSearchCleared() {
        runOnViewCreated { _: SearchViewHolder ->
            if (isManageContent()) {
                // Binds the search buttons in their closed state.
                runOnView(SearchButtonsBinder(this, false))
                if (searchState.flags.searchEnabled) {
                    // Multiple-choice items become one MultichoiceItem wrapping a row per
                    // sub-item; every other item becomes a single SearchItemRow.
                    val searchResults = searchState.searchItems.mapTo(ArrayList()) { item ->
                        val adapter = searchAdapter!!
                        if (item.type() === SearchItem.SearchItemType.MULTIPLE_CHOICE) {
                            val multichoice = SearchAdapter.MultichoiceItem(item)
                            for (subItem in (item as SearchItemMultiple).subItems()) {
                                val row = adapter.SearchItemRow(subItem, multichoice)
                                // subEntries is created on the first sub-item, so a
                                // multiple-choice item with no sub-items keeps a null subEntries.
                                if (multichoice.subEntries == null) {
                                    multichoice.subEntries = ArrayList()
                                }
                                multichoice.subEntries!!.add(row)
                            }
                            multichoice
                        } else {
                            adapter.SearchItemRow(item, null)
                        }
                    }
                    searchState.searchShadesResult.let { search ->
                        val adapter = searchAdapter!!
                        adapter.shadeSearch = search
                        // Submission is posted to the adapter's main handler, so the list updates
                        // later, after the navigation below has been chosen.
                        adapter.mainHandler.post { adapter.submitItems(searchResults) }
                    }
                }
                // Start with springboard items when enabled; the branches below may overwrite
                // this.
                var forceCategory: ChooserContent? = if (showSpringboardItems()) {
                    ChooserContent(ChooserContent.DisplayMode.SPRINGBOARD_ITEMS)
                } else {
                    null
                }
                var directCategory = false
                var allCategories: List<ChooserContent>? = null
                // Sections take precedence over both the springboard and the current navigation
                // item.
                if (hasSections()) {
                    forceCategory = ChooserContent(ChooserContent.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
                } else {
                    val current = searchState.navigation?.currentItem
                    val sectionId = current?.sectionId
                    // Reuses the current item's category only when its sectionId equals this
                    // fragment's item id; directCategory then makes the later step push rather
                    // than replace.
                    if (current != null && sectionId != null && sectionId == getItemId()) {
                        val category = current.resolveCategory(searchState)
                        if (category != null) {
                            forceCategory = ChooserContent(sectionId, category)
                            directCategory = true
                        }
                    }
                    if (forceCategory == null) {
                        val entries = chooserController!!.getFilters(null, true)
                        if (entries.isNotEmpty()) {
                            var hasGroups = false
                            var index = 0
                            // index is the entry's position in the whole list, counting entries
                            // without a group, and becomes the id of the ChooserContent built from
                            // a matching group.
                            for (entry in entries) {
                                val group = entry.entry
                                if (group != null) {
                                    // If several groups match, the last one wins forceCategory;
                                    // allCategories is taken from the last match that has a
                                    // default category.
                                    if (group.itemId == getItemId()) {
                                        AppController.interfaceStore.partChooser().applyGroup(entry)
                                        val target = entry.defaultCategory
                                        if (target != null) {
                                            // Categories from the root down to the one holding the target
                                            val path = ArrayList<ChooserCategory>()
                                            var node: ChooserCategory? = entry.rootCategory
                                            while (node != null) {
                                                path.add(node)
                                                // The walk descends into the first sub-category that
                                                // contains the target. Example: root A with children
                                                // B and C, and target D under C, gives path [A, C,
                                                // D]. If no child contains the target, the path
                                                // stops at the deepest category found.
                                                node = if (node.currentId == target.currentId) {
                                                    null
                                                } else {
                                                    node.subCategories.firstOrNull { it.findById(target.currentId) != null }
                                                }
                                            }
                                            // Every level shares the same group index.
                                            allCategories = path.map { ChooserContent(index.toLong(), it) }
                                        }
                                        forceCategory = ChooserContent(index.toLong(), entry.rootCategory)
                                    }
                                    // Any entry with a group counts, even one for a different item
                                    // id.
                                    hasGroups = true
                                }
                                index++
                            }
                            if (hasGroups) {
                                if (forceCategory == null) {
                                    // Groups exist but none matches this fragment's itemId (another
                                    // zone's are loaded): its zone loads. The -1
                                    // index then stands for "no group" in the category view.
                                    chooserController!!.loadZone(getItemId())
                                    forceCategory = ChooserContent(ChooserContent.DisplayMode.ITEMS_OF_CATEGORY, -1L)
                                }
                            } else if (forceCategory == null) {
                                // No entry had a group, so plain category items are shown without
                                // a group index.
                                forceCategory = ChooserContent(ChooserContent.DisplayMode.ITEMS_OF_CATEGORY)
                            }
                        } else {
                            // The controller returned no filters, so all items are shown with
                            // sections.
                            forceCategory = ChooserContent(ChooserContent.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
                        }
                    }
                }
                // The search panel is marked hidden before navigation changes, including when the
                // early return below skips the change.
                searchState.visible = false
                val categories = allCategories
                if (categories != null) {
                    // A computed path replaces the stack instantly with every level from root to
                    // target.
                    searchState.navigation?.applyEntries(categories, AnimationMode.INSTANT, true)
                } else if (directCategory) {
                    // Pushing is skipped when the current item already equals the chosen one, so
                    // repeated clears do not stack duplicates.
                    if (searchState.navigation?.currentItem != forceCategory) {
                        searchState.navigation?.push(forceCategory!!)
                    }
                } else {
                    val stack = searchState.navigation?.stack
                    // A single-entry stack already showing the chosen content is left untouched,
                    // which avoids an animated replace with the same item.
                    if (stack != null && stack.size == 1 && searchState.navigation?.currentItem == forceCategory) {
                        return@runOnViewCreated
                    }
                    searchState.navigation?.replace(forceCategory!!, true, false, AnimationMode.ANIMATE)
                }
            } else {
                // Without managed content the subclass's default item replaces the navigation.
                searchState.navigation?.replace(getDefaultItem(), true, false, AnimationMode.ANIMATE)
            }
        }
    }

    open fun isManageContent(): Boolean {
        return manageContent
    }

    /**
     * Selection and price refreshes are skipped while the search state reports an update in
     * progress; with no controller attached only the superclass refresh runs.
     */
    override fun refresh(vararg refreshables: RefreshLevel) {
        super.refresh(*refreshables)
        chooserController?.run {
            if (!searchState.isUpdating) {
                if (RefreshFilter.matches(RefreshLevel.PART_CHOOSER_SELECTION,
                                true, *refreshables)) {
                    refreshSelection()
                }
                if (RefreshFilter.matches(RefreshLevel.PRICE_CONFIGURABLE,
                                false, *refreshables)) {
                    refreshPrices()
                }
            }
        }
    }

    override fun onItemSelected(item: Any, source: SelectionSource) {
        selectItem(item as ChooserContent)
    }

    /**
     * Only the first attach of this instance passes true to showShadeChooser.
     */
    var firstAttach = true
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.interfaceStore.register(this)
        // The cast throws if the found screen is not a ChooserController, so attachment fails
        // rather than leaving a wrong controller.
        chooserController = getController().findScreen(controllerKey) as ChooserController
        chooserController!!.apply {
            showShadeChooser(getNavigationContainerId(), childFragmentManager, firstAttach)
            firstAttach = false
            addListener(this@ChooserNavigation_Base)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on onAttach having set chooserController, which happens before onCreate.
        searchAdapter = SearchAdapter(this, chooserController!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The controller prepares its views before this fragment's layout is inflated and the view
        // state is created.
        chooserController!!.prepareViews()
        val root = inflater.inflate(R.layout.fragment_part_chooser_navigation, container, false)
        viewState.create(root, savedInstanceState, ContentHolderFactory(this))
        runOnView(ViewSetup())
        return root
    }

    override fun onDetach() {
        AppController.interfaceStore.unregister(this)
        chooserController?.removeListener(this)
        // Cleared so selectItem and refresh do nothing after detach.
        chooserController = null
        super.onDetach()
    }

    /**
     * Connects the search recycler to the adapter and registers it for lifecycle events, then
     * queues the reset action once the view exists.
     */
    inner class ViewSetup : (SearchViewHolder) -> Unit {

        override fun invoke(viewHolder: SearchViewHolder) {
            val recycler = viewHolder.searchRecycler
            val adapter = searchAdapter!!
            val manager = GridLayoutManager(recycler.context, 1, 1, false)
            val setup = RecyclerSetup()
            setup.recyclerView = recycler
            setup.adapter = adapter
            setup.layoutManager = manager
            setup.addFixedViewTypes(R.layout.item_search_multichoice,
                    R.layout.item_search_separator,
                    R.layout.item_search_string)
            // The manager starts with one span; tablets are switched to two columns before the
            // setup is registered.
            manager.spanCount = if (viewHolder.isTablet) 2 else 1
            addLifecycleListener(setup)
            searchAdapter!!.setStickyHeaders(true)
            runOnViewCreated(SearchResetAction(this@ChooserNavigation_Base))
        }
    }

    companion object {
        /**
         * Queues a panel toggler that sets navigation and search panel visibility independently.
         */
        fun updateNavigation(navigation: ChooserNavigation_Base, visibleNav: Boolean, visibleSearch: Boolean) {
            navigation.runOnView(SearchPanelToggler(navigation, visibleNav, visibleSearch))
        }

        fun updateSearchVisibility(navigation: ChooserNavigation_Base, searchOpened: Boolean) {
            navigation.runOnView(SearchButtonsBinder(navigation, searchOpened))
        }

        /**
         * Returns false for any argument.
         */
        fun hasAvailableSearch(obj: ChooserNavigation_Base): Boolean {
            return false
        }
    }
}
