/*
 * Shows the categories of one catalog item in a grid. onAttach resolves the CatalogController, and
 * onCreate reads the item argument and builds a CategoryAdapter whose cell, header and photo
 * styles come from the item, the controller's display mode and a boolean resource. onCreateView
 * binds the view state and calls setupRecycler, which picks the column count. refresh asks the
 * CategoryRepository for main, root or child categories and runs a CategoryLoadSubscription
 * through taskQueue. onDataAvailable then scrolls once to a saved displayIndex and runs
 * RecyclerViewFadeIn, while clicks go to the controller until onDetach clears it.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.ralralix.listeners.FragmentViewAction
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.android.interfaces.activity.ActivityListener as RefreshableScreen
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.download.DownloadStateStore
import app.support.AnimationMode
import app.support.report
import app.support.showHelp
import app.main.base.android.catalog.listeners.CategoryListener
import app.support.AnimationType
import app.support.ViewAnimator
import app.ui.recycler.FirstVisibleItemListener
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import app.ui.recycler.ScrollToSelectionAction
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.crash.report.CrashReporter
import app.data.db.DataLayer
import app.catalog.tasks.CategoryRepository
import app.text.util.PhotoStyle
import app.catalog.handlers.CategoryLoadSubscription
import com.talrerel.quadenix.core.model.objects.server.Category
import java.io.IOException

/**
 * Catalog category explorer screen.
 *
 * Displays a [RecyclerView] with a list of [Category].
 */
class CatalogCategoryGridFragment : BaseFragment<CatalogCategoryGridFragment.CategoryViewHolder>(), RefreshableScreen, ItemAdapter.DataListener, CategoryListener {

    /**
     * Set in onAttach and reset to null in onDetach. Every use of it in this class goes through
     * !!, so those calls must happen between the two callbacks.
     */
    var catalogController: CatalogController? = null
    /**
     * Read from the CATALOG_ITEM_KEY argument in onCreate and dereferenced with !! almost
     * everywhere after that, so the fragment must be created with that argument. onDataAvailable
     * also clears its displayIndex.
     */
    var catalogItem: CatalogItem? = null
    /**
     * Created once in onCreate. setupRecycler, refresh and onDataAvailable use it with !!, so they
     * rely on onCreate having run first.
     */
    var adapter: CategoryAdapter? = null
    /**
     * When true at onStart, showLoadError reports the error. refresh sets it back to false before
     * each new load.
     */
    var errorPending: Boolean = false

    // <editor-fold desc="Lifecycle">
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller is resolved here, before onCreate runs, because onCreate reads its
        // display mode to choose the cell style.
        catalogController =
            getController().findScreen(getTargetedController()) as CatalogController ?: throw ClassCastException(
                "${requireActivity().localClassName} must implement CatalogController"
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // randomCategoryNames lives in the companion object, so only the first instance in the
        // process lists the assets and later instances reuse the stored list.
        if (randomCategoryNames == null) {
            val categoryNames = ArrayList<String>()
            try {
                // Lists the file names in the randomcategories assets folder. On IOException the
                // failure is reported silently and an empty list is stored, so the listing is not
                // tried again.
                categoryNames.addAll(requireContext().assets.list("randomcategories")!!)
            } catch (e: IOException) {
                AppController.appImplementation.report(
                    CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, e)
                )
            }
            randomCategoryNames = categoryNames
        }
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            catalogItem = requireArguments().getParcelable<CatalogItem>("CATALOG_ITEM_KEY")
        }

        // When the item has a catalog, the style comes from zzds.n0 with that catalog and the
        // item's category. Otherwise PhotoStyle.PARENT_POLICY is used.
        val photoStyle =
            if (catalogItem!!.catalog != null)
                zzds.n0(catalogItem!!.catalog!!, catalogItem!!.category)
            else
                PhotoStyle.PARENT_POLICY
        // This single resource decides both the header style and the side-photo variant of
        // springboard cells, so both change together across resource configurations.
        val useSideBySideHeader = resources.getBoolean(R.bool.use_alternative_springboard)
        val headerStyle =
            if (useSideBySideHeader)
                CategoryAdapter.HeaderStyle.WITH_PHOTO
            else
                CategoryAdapter.HeaderStyle.SIMPLE
        // Example: a SPRINGBOARD item with the resource false gets TINY_PHOTO. A non-springboard
        // item gets SMALL under a VISUALIZATION controller and BASIC under any other controller
        // mode.
        val cellStyle =
            if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                when {
                    useSideBySideHeader -> CategoryAdapter.CellStyle.TINY_SIDE_PHOTO
                    else                -> CategoryAdapter.CellStyle.TINY_PHOTO
                }
            else
                when (catalogController!!.displayMode()) {
                    CatalogController.DisplayMode.VISUALIZATION -> CategoryAdapter.CellStyle.SMALL
                    else                                        -> CategoryAdapter.CellStyle.BASIC
                }

        // create adapter
        adapter = CategoryAdapter(
            this,
            cellStyle,
            headerStyle,
            photoStyle,
            randomCategoryNames!!
        )
        // Registers this fragment with the adapter's listeners. setupRecycler separately sets it
        // as the data listener on the RecyclerSetup.
        adapter!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_categories, container, false)
        // The root has to be bound to viewState before runOnView, so that the block below gets a
        // holder for this view.
        viewState.bind(rootView, savedInstanceState, FragmentViewAction(this))
        runOnView { holder: CategoryViewHolder ->
            // set the empty view
            val emptyTextView = rootView.findViewById<TextView>(android.R.id.empty)
            // MAIN_CATEGORIES items show no_catalog when the list is empty. Every other kind shows
            // no_category_content.
            emptyTextView.text =
                getString(
                    if (catalogItem!!.kind === CatalogItem.ItemKind.MAIN_CATEGORIES)
                        R.string.no_catalog
                    else
                        R.string.no_category_content
                )
            // setup recycler
            holder.setupRecycler(emptyTextView)

            // fading
            ViewAnimator(holder.recycler, AnimationType.ALPHA_OUT, null).apply {
                // With INSTANT mode, ALPHA_OUT is applied to the recycler right away.
                // onDataAvailable later runs RecyclerViewFadeIn on the same recycler.
                animMode = AnimationMode.INSTANT
                startWithOptionalDelay()
            }
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()
        if (errorPending) {
            showLoadError()
        }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the holder is still reachable. When no catalog
        // item is set, the recycler is not handed to FirstVisibleItemListener.
        runOnView { holder: CategoryViewHolder ->
            val item = catalogItem
            val recyclerView = holder.recycler
            if (item != null) {
                val activeElementsProvider = RecyclerViewSelector(this, recyclerView)
                val layoutDataSetter = CatalogItemPositionSetter(item)
                runOnView(FirstVisibleItemListener(activeElementsProvider, layoutDataSetter))
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // From here until onAttach runs again, any method that uses catalogController!! throws.
        catalogController = null
        super.onDetach()
    }
    // </editor-fold desc="Lifecycle">

    // <editor-fold desc="RefreshableScreen">
    override fun refresh(vararg refreshables: Refreshable) {
        runOnView { holder: CategoryViewHolder ->
            if (adapter!!.needsRefresh()) {
                holder.loadingView.showWhenAdapterEmpty(adapter!!)
                errorPending = false
                val item = catalogItem!!
                val isParentCatalogItem = item.category == null
                // DataLayer.instance must be set, and its CATEGORIES entry must be a
                // CategoryRepository, or this line throws.
                val categories = (DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository).run {
                    // Example: a MAIN_CATEGORIES item loads the main categories whatever its
                    // catalog or category. Any other kind without a category loads the root
                    // categories of its catalog, which must then be non-null. With a category set,
                    // it loads that category's children.
                    val loadedCategories = when {
                        item.kind === CatalogItem.ItemKind.MAIN_CATEGORIES -> getMainCategories()
                        isParentCatalogItem                                -> getRootCategories(item.catalog!!)
                        else                                               -> getChildCategories(item.category!!)
                    }
                    // the display mode with ordinal 14 expands the loaded categories
                    if (item.displayMode.ordinal == 14) attachChildren(loadedCategories) else loadedCategories
                }
                // items and photos start empty. They are passed, together with holder and
                // categories, to the subscription run under LoadType.CATEGORIES.
                val items = ArrayList<CategoryAdapter.CategoryItem>()
                val photos = HashSet<Any>()
                taskQueue.execute(LoadType.CATEGORIES, CategoryLoadSubscription(this@CatalogCategoryGridFragment, holder, categories, items, photos))
            }
        }
    }

    /**
     * Key under which the category load is run on taskQueue. CATEGORIES is its only value.
     */
    enum class LoadType {
        CATEGORIES
    }

    /**
     * Both views are lateinit and assigned in onCreate2. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    class CategoryViewHolder : BaseViewHolder {
        lateinit var recycler: RecyclerView
        lateinit var loadingView: FadeAnimationHelper

        constructor(itemView: View) : super(itemView)

        override fun onCreate2(bundle: Bundle?) {
            recycler = findView(R.id.recycler) as RecyclerView

            val loadingViewText = resources.getString(R.string.loading)
            val loadingLayout = view.findViewById<View>(R.id.item_loading_layout)
            // The loading text is written into the item_loading_text view inside the wrapped
            // item_loading_layout.
            loadingView = FadeAnimationHelper(loadingLayout).apply {
                target.findViewById<TextView>(R.id.item_loading_text).text = loadingViewText
            }
        }
    }

    // </editor-fold desc="RefreshableScreen">

    // <editor-fold desc="ContentExplorer">
    @SuppressLint("InflateParams")
    fun showLoadError() {
        // Builds a DISPLAYED report with the generic error message and the item's category, then
        // sends it through the controller. catalogItem must be set, and onStart calls this when
        // errorPending is true.
        val reporter = CrashReporter(
            CrashReporter.ReportType.DISPLAYED,
            RuntimeException("Cannot load category !"),
            null
        )
        reporter.setMessage(getString(R.string.error_generic))
        reporter.addCategory(catalogItem!!.category)
        getController().report(reporter.config)
    }

    /**
     * Respond to an item being clicked.
     *
     * @param position Position of the click.
     */
    override fun onCategorySelected(category: Category?, position: Int) {
        // Opens the clicked category through the controller, passing this screen's catalog item as
        // context. The category may be null.
        catalogController!!.openCategory(catalogItem!!, category)
    }

    override fun onDataAvailable() {
        runOnView { holder: CategoryViewHolder ->
            val item = catalogItem
            val categoryAdapter = adapter!!
            val recyclerView = holder.recycler
            // Restore the saved position once, then clear it
            var stuckLabelPosition: Number? = null
            if (item != null) {
                stuckLabelPosition = item.displayIndex
                item.displayIndex = null
            }
            val sizeProvider = RecyclerViewProvider(recyclerView)
            // Example: with a displayIndex of 7, the first data callback scrolls to position 7.
            // Because the field was just cleared, later callbacks skip the scroll and only fade
            // in.
            if (stuckLabelPosition != null) {
                runOnView(
                    ScrollToSelectionAction(
                        stuckLabelPosition.toInt(),
                        this@CatalogCategoryGridFragment,
                        categoryAdapter,
                        sizeProvider
                    )
                )
            }
            // The fade-in runs on every data callback, whether or not a scroll was queued.
            runOnView(RecyclerViewFadeIn(recyclerView))
        }
    }

    override fun createContentHolder(itemView: View): CategoryViewHolder = CategoryViewHolder(itemView)

    override fun onNavigationHelpReady() {
        // Help is shown only for CATEGORIES items outside HOME mode. It also requires
        // DownloadStateStore.shouldDisplay to allow the CATALOG_SCREEN_CATEGORY_ID key.
        if (catalogItem!!.kind === CatalogItem.ItemKind.CATEGORIES) {
            if (catalogController!!.displayMode() !== CatalogController.DisplayMode.HOME) {
                val downloadStateStore = DownloadStateStore
                if (downloadStateStore.shouldDisplay(
                        requireContext(),
                        "CATALOG_SCREEN_CATEGORY_ID"
                    )
                ) {
                    getController().showHelp("CATALOG_SCREEN_CATEGORY_ID")
                }
            }
        }
    }

    // </editor-fold desc="ContentExplorer">
    // <editor-fold desc="Builder">
    /** Setup recycler. */
    private fun CategoryViewHolder.setupRecycler(
        emptyView: TextView,
    ) {
        val currentDisplayMode = catalogController!!.displayMode()
        // a fullscreen state overrides the controller's display mode
        val displayMode =
            if (catalogController!!.state().isFullscreenEnabled)
                CatalogController.DisplayMode.FULLSCREEN
            else
                currentDisplayMode
        // Example: with fullscreen enabled and a SPRINGBOARD item, the count comes from
        // category_recyclers_springboard_fullscreen_columns, whatever the controller mode. Any
        // mode not listed falls back to the same two resources as FULLSCREEN.
        val spanCount =
            this@CatalogCategoryGridFragment.resources.getInteger(
                when (displayMode) {
                    CatalogController.DisplayMode.FULLSCREEN    ->
                        if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                            R.integer.category_recyclers_springboard_fullscreen_columns
                        else
                            R.integer.category_recyclers_columns
                    CatalogController.DisplayMode.DRAWER        ->
                        if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                            R.integer.category_recyclers_springboard_indrawer_columns
                        else
                            R.integer.category_recyclers_indrawer_columns
                    CatalogController.DisplayMode.HOME          ->
                        if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                            R.integer.category_recyclers_springboard_inhome_columns
                        else
                            R.integer.category_recyclers_inhome_columns
                    CatalogController.DisplayMode.VISUALIZATION ->
                        if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                            R.integer.category_recyclers_springboard_visualization_columns
                        else
                            R.integer.category_recyclers_visualization_columns
                    else                                        ->
                        if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                            R.integer.category_recyclers_springboard_fullscreen_columns
                        else
                            R.integer.category_recyclers_columns
                }
            )
        RecyclerSetup().apply {
            this.recyclerView = recycler
            this.adapter = this@CatalogCategoryGridFragment.adapter!!
            // The layout manager is created with 1 as its second argument. setSpanCount then
            // applies the column count computed above.
            layoutManager = GridLayoutManager(recycler.context, 1, 1, false)
            setSpanCount(spanCount)
            addDecoration(
                this@setupRecycler.resources.getDimensionPixelOffset(R.dimen.category_recyclers_itemsmargin)
            )
            setDataListener(this@CatalogCategoryGridFragment)
            // Registers both header layouts as fixed view types, covering either header style that
            // onCreate may have chosen.
            addFixedViewTypes(R.layout.item_category_header, R.layout.item_category_header_withphoto)
            setEmptyView(emptyView)
            this@CatalogCategoryGridFragment.addLifecycleListener(this)
        }
        // Tells RecyclerView that its own size does not depend on adapter content changes, so item
        // updates need not trigger a relayout of the recycler itself.
        recycler.setHasFixedSize(true)
    }

    // </editor-fold desc="Builder">
    companion object {
        // <editor-fold desc="CatalogCategoryGridFragment">
        var randomCategoryNames: List<String>? = null
    }
}
