/*
 * Shows one catalog level as a grid of furniture, category children and server captures, and
 * passes taps on to the catalog screen's controller. onAttach finds a CatalogController and keeps
 * it in controller3 until onDetach. onCreate builds the adapter and selection mode, and
 * onCreateView lays out the grid hidden. refresh chooses a data stream from the item's display
 * mode and submits it to the task queue, and onDataAvailable restores scroll and selection and
 * fades the grid in. The scroll position survives view teardown in catalogItem.displayIndex:
 * onDestroyView records it and onDataAvailable uses it once. Most item callbacks first offer the
 * tap to the action-mode selector and only reach the controller when the selector does not consume
 * it.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.zzds
import app.activities.base.BaseActivity
import app.activities.base.RefreshFilter
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.ralralix.listeners.FragmentViewAction
import app.cart.FurnitureAdapter
import app.cart.FurnitureAdapter.FurnitureItem
import app.cart.FurnitureAdapter.FurnitureListener
import com.talrerel.quadenix.android.help.NavigationHelp
import app.search.panel.catalog.CatalogController
import app.search.panel.catalog.CatalogController.DisplayMode as CatalogDisplayMode
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import app.support.AnimationMode
import app.support.AnimationType
import app.support.UrlOpener
import app.support.ViewAnimator
import app.ui.recycler.ActionModeSelector
import app.ui.recycler.ActionModeSelector.ActionModeListener
import app.ui.recycler.ActionModeSelector.SelectionMode
import app.ui.recycler.FirstVisibleItemListener
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.ListItem
import app.ui.recycler.RecyclerSetup
import app.ui.recycler.ScrollToSelectionAction
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper
import com.talrerel.quadenix.common.captureFilterOf
import com.talrerel.quadenix.core.common.data.refresh.Refreshable as RefreshType
import app.core.ComponentAccess
import app.cart.store.BookmarksTable
import app.cart.store.StorageDatabase
import app.data.db.DataLayer
import app.catalog.handlers.CategoryChildSubscriber
import app.catalog.tasks.CategoryRepository
import app.catalog.tasks.FurnitureLoader
import app.catalog.tasks.ServerCaptureData
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.Flowable
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class CatalogCategoryChildFragment : BaseFragment<CatalogCategoryChildFragment.FurnitureViewHolder>(), FurnitureListener, ActionModeListener, ItemAdapter.DataListener {
    /**
     * Built in onCreate and read by onCreateView, refresh, the click handlers and the companion
     * accessors, so any of these run before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: FurnitureAdapter
    lateinit var mActionMode: ActionModeSelector<FurnitureItem>
    /**
     * Set in onAttach and nulled in onDetach; all controller access goes through controller2,
     * which throws NullPointerException outside that window.
     */
    var controller3: CatalogController? = null

    /**
     * The single key under which refresh submits its load to taskQueue.
     */
    enum class DataKey {
        DATA
    }

    /**
     * Read from the argument bundle on first access and then reused, so changes to displayIndex
     * are kept on this one instance for the fragment's lifetime.
     */
    private val catalogItemLazy: CatalogItem by lazy {
        requireArguments().getSerializable("CATALOG_ITEM_KEY") as CatalogItem
    }
    val catalogItem: CatalogItem
        get() = catalogItemLazy
    val controller2: CatalogController
        get() = controller3!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The screen found for the targeted controller must be a CatalogController, or the cast
        // throws ClassCastException. The fragment registers itself on it with onItemChanged.
        controller3 = (getController().findScreen(getTargetedController()) as CatalogController)
            .apply {
                onItemChanged(this@CatalogCategoryChildFragment)
            }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val category = catalogItem.category
        val catalog: Catalog? = catalogItem.catalog
        // Must run before onCreateView, which reads mAdapter.extendedCells. The catalog!! throws
        // if the item carries no catalog. The last argument turns on visualization rendering when
        // the screen is in VISUALIZATION mode.
        mAdapter = FurnitureAdapter(
            this,
            getController(),
            catalogItem.catalog,
            zzds.n0(catalog!!, category),
            controller2.displayMode() == CatalogDisplayMode.VISUALIZATION
        )
            .apply {
                listeners.add(this@CatalogCategoryChildFragment)
            }
        // Only replacement collections allow selection, and then only one item. Every other mode
        // uses SelectionMode.NONE, so handleItemClick has nothing to select.
        val isReplacement = catalogItem.displayMode === DisplayMode.COLLECTION_FOR_REPLACEMENT
        mActionMode = ActionModeSelector(
            mAdapter,
            this,
            if (isReplacement) SelectionMode.SINGLE_SELECTION else SelectionMode.NONE
        )
        if (isReplacement) {
            // Two resource flags can change how replacement items look: one turns on adapter
            // selection and the other makes the adapter use schematic photos. Both default to
            // whatever the adapter had.
            resources.apply {
                if (getBoolean(R.bool.configurator_catalog_replacement_alpha_selection)) {
                    mAdapter.selectionEnabled = true
                }
                if (getBoolean(R.bool.configurator_catalog_replacement_schematic_view)) {
                    mAdapter.useSchematicPhoto = true
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val content = inflater.inflate(
            R.layout.fragment_furniture_grid,
            viewGroup, false
        )
        // Binds the inflated view to viewState. Code inside withContentHolder runs against the
        // FurnitureViewHolder that createContentHolder builds for this view.
        viewState.bind(content, bundle, FragmentViewAction(this))
        withContentHolder<FurnitureViewHolder> {
            recycler.apply {
                setHasFixedSize(true)
            }
            // Extended cells always use one column. Otherwise the fullscreen state overrides the
            // screen mode: a DRAWER screen with fullscreen enabled takes
            // categorychild_recyclers_columns instead of the in-drawer count.
            val columns = if (mAdapter.extendedCells) {
                1
            } else {
                val mode = controller2.displayMode()
                // By CatalogController.DisplayMode
                when (if (controller2.state().isFullscreenEnabled) CatalogDisplayMode.FULLSCREEN else mode) {
                    CatalogDisplayMode.DRAWER -> this.resources.getInteger(R.integer.categorychild_recyclers_indrawer_columns)
                    CatalogDisplayMode.FULLSCREEN -> this.resources.getInteger(R.integer.categorychild_recyclers_columns)
                    CatalogDisplayMode.VISUALIZATION -> this.resources.getInteger(R.integer.categorychild_recyclers_visualization_columns)
                    else -> this.resources.getInteger(R.integer.categorychild_recyclers_columns)
                }
            }
            val recyclerView = recycler
            // The span count set here is replaced by setSpanCount(columns) on the setup below.
            val manager = GridLayoutManager(recyclerView.context, 1, 1, false)
            val setup = RecyclerSetup()
            setup.recyclerView = recyclerView
            setup.adapter = mAdapter
            setup.layoutManager = manager
            setup.setSpanCount(columns)
            setup.setDataListener(this@CatalogCategoryChildFragment)
            setup.addDecoration(this.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin))
            val emptyView = content.findViewById<TextView>(android.R.id.empty)
            val isSearching = catalogItem.displayMode === DisplayMode.SEARCH_RESULTS
            // Bookmarks show the empty-favorites sentence. Search results show a zero count, such
            // as "0 " followed by the results string. Everything else shows the generic
            // empty-catalog text.
            emptyView.text =
                when {
                    catalogItem.displayMode === DisplayMode.BOOKMARKS -> zzds.d0(this, R.string.sentence_empty_favorite)
                    isSearching -> "0 ${zzds.d0(this, R.string.results)}"
                    else -> zzds.d0(this, R.string.catalog_empty)
                }
            setup.setEmptyView(emptyView)
            // The setup is registered as a lifecycle listener of the fragment, so it follows the
            // fragment's lifecycle from here on.
            this@CatalogCategoryChildFragment.addLifecycleListener(setup)
            // Hides the grid instantly. It stays hidden until onDataAvailable fades it back in, so
            // a half-loaded list is never shown.
            val animator = ViewAnimator(recycler, AnimationType.ALPHA_OUT, null)
            animator.setMode(AnimationMode.INSTANT)
            animator.start()
        }
        return content
    }

    override fun onDataAvailable() {
        withContentHolder<FurnitureViewHolder> {
            val item = catalogItem
            val furnitureAdapter = mAdapter
            val recyclerView = recycler

            // apply returns the old value after clearing the field, so the saved position is used
            // only once. For example, displayIndex 12 becomes null, and the view scrolls to item
            // 12.
            item.displayIndex
                ?.apply { item.displayIndex = null }
                ?.also {
                    this@CatalogCategoryChildFragment.runOnView(
                        ScrollToSelectionAction(
                            it.toInt(),
                            this@CatalogCategoryChildFragment,
                            furnitureAdapter,
                            { _: BaseViewHolder -> recyclerView }
                        )
                    )
                }
            this@CatalogCategoryChildFragment.runOnView { ViewAnimator(recyclerView, AnimationType.ALPHA_IN, null).start() }

            // In replacement mode, the furniture of the current configuration is pre-selected.
            // itemFor maps it to its adapter item.
            if (catalogItem.displayMode === DisplayMode.COLLECTION_FOR_REPLACEMENT) {
                if (catalogItem.configuration != null) {
                    val furniture: Furniture = catalogItem.configuration!!.furniture()
                    val selectedItem: FurnitureItem = mAdapter.itemFor(furniture)
                    mActionMode.setItemSelected(selectedItem, true)
                }
            }

            // Runs after every data delivery, including one that left the list empty, so the
            // loading view never stays up.
            loadingView.hideDelayed()
        }
    }

    override fun refresh(vararg refreshables: RefreshType) {
        withContentHolder<FurnitureViewHolder> {
            // A refresh naming nothing (the fragment starting) counts, as the check below implies.
            var refreshFurnitures =
                RefreshFilter.matches(RefreshType.CATEGORY_CHILDREN, true, *refreshables)
            // With no refreshables, the list reloads only when the adapter is still empty. For
            // example, refresh() on a filled grid does nothing, while refresh(CATEGORY_CHILDREN)
            // always reloads.
            if (refreshFurnitures && refreshables.isEmpty()) {
                refreshFurnitures = mAdapter.isEmpty()
            }
            if (refreshFurnitures) {
                // Search results always show the loader, because old results must not stay visible
                // during a new query. Other modes show it only over an empty adapter.
                if (catalogItem.displayMode === DisplayMode.SEARCH_RESULTS) {
                    loadingView.show()
                } else {
                    loadingView.showWhenAdapterEmpty(mAdapter)
                }
                // In visualization mode only displayable furniture is loaded. Every other mode
                // loads all of it.
                val displayableRule =
                    if (controller2.displayMode() === CatalogDisplayMode.VISUALIZATION) FurnitureLoader.DisplayableRule.ONLY_DISPLAYABLE else FurnitureLoader.DisplayableRule.ALL
                val fragment = this@CatalogCategoryChildFragment
                // Branches follow the ordinals of CatalogItem.DisplayMode
                val furnitures: Flowable<*> = when (catalogItem.displayMode.ordinal) {
                    // Ordinal 0 loads the child categories once. cache() lets both
                    // flatMapPublisher branches share that single load, and the merged stream
                    // carries CategoriesMapper's items and CategoryListMapper's items.
                    0 -> {
                        val categoryData =
                            DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository
                        val categories = categoryData.observeChildren(catalogItem.category, catalogItem.catalog!!)
                        val categoriesObs = categories.toList().cache()
                        categoriesObs.flatMapPublisher(CategoriesMapper(fragment, displayableRule))
                            .cast(CategoryChild::class.java)
                            .mergeWith(categoriesObs.flatMapPublisher(CategoryListMapper.INSTANCE))
                    }
                    1 -> {
                        // Ordinal 1 collects every bookmarked id into one list, then observes the
                        // furniture for those ids.
                        val bookmarkStorage = ComponentAccess.instance!!.preferences
                            .storageOf(StorageDatabase.StorageType.BOOKMARKS) as BookmarksTable
                        bookmarkStorage.bookmarkIds().toList().toFlowable()
                            .flatMap({ ids -> DataLayer.instance!!.furnitures().observeByIds(ids) }, false, Flowable.bufferSize(), Flowable.bufferSize())
                            .cast(CategoryChild::class.java)
                    }
                    // Ordinals 4 and 5 load the collection's furniture with rooms included and no
                    // search. Without a collection they yield an empty stream, so the list ends up
                    // empty.
                    4, 5 -> {
                        if (catalogItem.collection != null) {
                            val id = catalogItem.collection!!.id()
                            val furnitureLoader = DataLayer.instance!!.furnitures()
                            furnitureLoader.observeByCatalog(
                                catalogItem.catalog!!,
                                id,
                                controller2.parametricInformation(),
                                null,
                                displayableRule,
                                FurnitureLoader.RoomRule.INCLUDE_ROOMS
                            )
                                .cast(CategoryChild::class.java)
                        } else {
                            Flowable.empty<Any>()
                        }
                    }
                    7 -> loadFurnitures(fragment, displayableRule)
                    // Ordinal 13 applies the screen's current search. With a collection it
                    // searches that collection with rooms excluded; without one it maps the child
                    // categories through SearchResultsMapper.
                    13 -> {
                        val search = controller2.state().search
                        if (catalogItem.collection != null) {
                            val id = catalogItem.collection!!.id()
                            val furnitureLoader = DataLayer.instance!!.furnitures()
                            furnitureLoader.observeByCatalog(
                                catalogItem.catalog!!,
                                id,
                                controller2.parametricInformation(),
                                search,
                                displayableRule,
                                FurnitureLoader.RoomRule.EXCLUDE_ROOMS
                            )
                                .cast(CategoryChild::class.java)
                        } else {
                            val categoryData =
                                DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository
                            val categories = categoryData.observeChildren(catalogItem.category, catalogItem.catalog!!)
                            categories.toList().flatMapPublisher(SearchResultsMapper(fragment, search, displayableRule))
                        }
                    }
                    else -> loadFurnitures(fragment, displayableRule)
                }
                // The subscriber is given a fresh empty item list and a price flag starting at
                // false. The unchecked cast relies on every branch above emitting CategoryChild
                // values.
                val businessObjects = ArrayList<ListItem<*, *>>()
                val hasPrice = Ref.BooleanRef()
                hasPrice.element = false
                // Submitting under DataKey.DATA hands the stream and the RefreshAction to
                // CategoryChildSubscriber.
                taskQueue
                    .submit(DataKey.DATA, CategoryChildSubscriber(RefreshAction(fragment), this, furnitures as Flowable<CategoryChild>, businessObjects, hasPrice))
            }
            // This check is separate from the furniture reload, so a refresh that names only
            // BOOKMARKS updates the bookmark markers without reloading the list.
            if (RefreshFilter.matches(RefreshType.BOOKMARKS, true, *refreshables)) {
                mAdapter.refreshBookmarks()
            }
        }
    }

    override fun onSubcategorySelected(urlToOpen: String) {
        UrlOpener.openUrl(requireActivity(), urlToOpen)
    }

    override fun onFurnitureLinkClicked(item: FurnitureItem, furniture: Furniture) {
        // When the selector consumes the tap, as it can in replacement mode, the link does not
        // open.
        if (!mActionMode.handleItemClick(item)) {
            controller2.openFurnitureUrl(furniture)
        }
    }

    /**
     * Returns true when the action-mode selector consumed the tap and false after opening the
     * datasheet.
     */
    override fun onFurnitureSelected(item: FurnitureItem, furniture: Furniture, position: Int): Boolean {
        if (!mActionMode.handleItemClick(item)) {
            controller2.openDatasheet(furniture, position)
            return false
        }
        return true
    }

    override fun onBookmarkClicked(item: FurnitureItem, furniture: Furniture, position: Int) {
        if (!mActionMode.handleItemClick(item)) {
            controller2.addToBookmarks(furniture, position)
        }
    }

    override fun onFurnitureClicked(item: FurnitureItem, furniture: Furniture, position: Int) {}

    override fun onFurnitureVisualize(item: FurnitureItem, furniture: Furniture, position: Int) {
        if (!mActionMode.handleItemClick(item)) {
            controller2.visualizeFurniture(furniture, false)
        }
    }

    override fun onCaptureClicked(item: FurnitureItem, serverCapture: ServerCapture) {
        if (!mActionMode.handleItemClick(item)) {
            controller2.exportServerCapture(serverCapture)
        }
    }

    override fun onDestroyView() {
        // Registers a listener that writes the grid's first visible position into
        // catalogItem.displayIndex. onDataAvailable uses that value to scroll back when the view
        // is rebuilt.
        withContentHolder<FurnitureViewHolder> {
            val item = catalogItem
            recycler.also {
                val firstVisiblePositionSelector = { _: BaseViewHolder -> it }
                val firstVisiblePositionSetter = { position: Int -> item.displayIndex = position }
                this@CatalogCategoryChildFragment.runOnView(
                    FirstVisibleItemListener(firstVisiblePositionSelector, firstVisiblePositionSetter)
                )
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Notifies the controller through onItemSelected while controller2 is still valid; the
        // reference is cleared only after that call.
        controller2.onItemSelected(this)
        controller3 = null
        super.onDetach()
    }

    override fun createContentHolder(content: View): FurnitureViewHolder = FurnitureViewHolder(content)

    /**
     * Search results never show this help. Other modes show it outside the HOME screen, and only
     * when NavigationHelp.shouldShow allows it for this screen id.
     */
    override fun onNavigationHelpReady() {
        if (catalogItem.displayMode === DisplayMode.SEARCH_RESULTS) {
            return
        }
        if (controller2.displayMode() != CatalogDisplayMode.HOME &&
            NavigationHelp.shouldShow(requireContext(), "CATALOG_SCREEN_FURNITURES_ID")
        ) {
            (requireActivity() as BaseActivity).showHelp("CATALOG_SCREEN_FURNITURES_ID")
        }
    }

    /**
     * Always allows the action mode to start. The selection mode chosen in onCreate decides
     * whether items can actually be selected.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    /**
     * Returns false, so no menu item is handled here.
     */
    override fun onMenuItemSelected(item: Int): Boolean {
        return false
    }

    override fun onSelectionCleared() {}

    class FurnitureViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Assigned in onCreate2, so reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var loadingView: FadeAnimationHelper
        private val recyclerLazy: RecyclerView by lazy {
            findView<RecyclerView>(R.id.fragment_furniture_recycler)
        }
        val recycler: RecyclerView
            get() = recyclerLazy

        /**
         * Wraps the loading layout in a FadeAnimationHelper and sets the loading label text.
         * refresh and onDataAvailable use this helper to show and hide the loader.
         */
        override fun onCreate2(bundle: Bundle?) {
            val parent = view
            val message: String = zzds.d0(this, R.string.loading)
            val loading = FadeAnimationHelper(parent.findViewById(R.id.item_loading_layout))
            (parent.findViewById<View>(R.id.item_loading_text) as TextView).text = message
            loadingView = loading
        }
    }

    companion object {
        /**
         * Used for ordinal 7 and for every mode without its own branch. A null category gives an
         * empty stream. Otherwise the category's furniture, with rooms included, is merged with
         * the server captures selected by that category's filter.
         */
        private fun loadFurnitures(
            fragment: CatalogCategoryChildFragment,
            displayableRule: FurnitureLoader.DisplayableRule
        ): Flowable<*> {
            val category = fragment.catalogItem.category
            return if (category != null) {
                DataLayer.instance!!.furnitures()
                    .observeByCategory(
                        category,
                        fragment.controller2.parametricInformation(),
                        displayableRule,
                        FurnitureLoader.RoomRule.INCLUDE_ROOMS
                    )
                    .cast(CategoryChild::class.java)
                    .mergeWith(
                        (DataLayer.instance!!.get(DataLayer.DataType.SERVER_CAPTURES) as ServerCaptureData)
                            .capturesOf(captureFilterOf(category))
                    )
            } else Flowable.empty<Any>()
        }

        // For the list's load handlers (app.catalog.handlers): the fragment's screen and adapter.
        fun catalogController(fragment: CatalogCategoryChildFragment): CatalogController = fragment.controller2

        /**
         * Hands out the same adapter the grid is bound to.
         */
        fun adapter(fragment: CatalogCategoryChildFragment): FurnitureAdapter = fragment.mAdapter

        /**
         * Returns the fragment's activity-level controller, not the catalog screen, so unlike
         * catalogController it still works after onDetach has cleared controller3.
         */
        fun baseController(fragment: CatalogCategoryChildFragment): ActivityCallbacks = fragment.getController()
    }

    // For app.catalog.handlers.CategoryChildSubscriber and its consumers.
    /** A refresh of the list under way: the fragment its load handlers report to. */
    class RefreshAction(val outer: CatalogCategoryChildFragment)
}
