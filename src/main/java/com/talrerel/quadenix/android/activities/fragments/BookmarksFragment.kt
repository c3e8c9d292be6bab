/*
 * Shows the user's bookmarked furniture as a grid and forwards the list's item callbacks to a
 * bookmarks controller and to loaders. When a refresh is requested, the fragment reads the stored
 * bookmark ids, loads the matching furniture, collects it on the main thread and hands the list to
 * a UI runnable. The controller is looked up in onAttach and cleared in onDetach. The adapter is
 * built in onCreate, before onCreateView wires it into the recycler. The opening mode (drawer or
 * activity) selects the controller destination, the column count and whether the toolbar gets a
 * title and back behaviour.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.FurnitureAdapter
import app.android.controllers.BookmarksController
import app.search.panel.ScreenHost.Destination
import app.support.ConfigurationHandler as ConfigurationErrorHandler
import app.support.ParametricConfigurationRouter as ConfigurationOpener
import app.support.ErrorCallback as ErrorForwarder
import app.support.UrlOpener
import app.ui.recycler.RecyclerSetup
import app.support.subscribeBookmark
import app.showcase.BaseViewHolder
import app.ralralix.listeners.FragmentViewAction as BindViewHolderAction
import app.ralralix.listeners.FurnitureItemAdder as ItemAdder
import app.ralralix.listeners.CatalogItemClickListener as ListenerCatalogItem
import app.ralralix.listeners.ThrowableMessageConsumer as MessageConsumer
import app.ralralix.listeners.ListUpdateRunnable as RefreshUIRunnable
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck as RefreshHelper
import app.activities.base.ToolbarBehavior
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.data.db.DataLayer
import app.support.report
import app.core.ComponentAccess
import app.cart.store.BookmarksTable as BookmarkStorage
import app.cart.store.StorageDatabase.StorageType
import app.text.util.PhotoStyle
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import app.crash.report.ExtraLogsAppender
import app.crash.report.FurnitureLogger
import app.configurator.load.ProjectLoader as ConfigurationLoader
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable

/**
 * Acts as the adapter's own furniture listener, so the callbacks below run for taps inside the
 * grid.
 */
class BookmarksFragment :
    BaseFragment<BookmarksFragment.BookmarksViewHolder>(),
    FurnitureAdapter.FurnitureListener {
    /**
     * Built once per fragment in onCreate and reused by each view created in onCreateView.
     */
    @JvmField
    var adapter: FurnitureAdapter? = null

    /**
     * Valid only between onAttach and onDetach; callbacks that use it with !! fail outside that
     * window.
     */
    @JvmField
    var bookmarksController: BookmarksController? = null
    override fun createContentHolder(view: View): BookmarksViewHolder {
        return BookmarksViewHolder(view)
    }

    /**
     * Reloads only when the refresh request covers BOOKMARKS. A fresh result list is made on each
     * call, so one reload never appends to the items of an earlier reload.
     */
    override fun refresh(vararg refreshables: Refreshable) {
        if (RefreshHelper.shouldRefresh(Refreshable.BOOKMARKS, false, *refreshables)) {
            val bookmarksStorage =
                ComponentAccess.instance!!.preferences.storageOf(StorageType.BOOKMARKS) as BookmarkStorage
            val bufferSize = Flowable.bufferSize()
            // The ids are gathered into one list before the lookup, so observeByIds gets a single
            // batch rather than one call per id. Both buffer-size arguments reuse Flowable's
            // default buffer size.
            val furnitureObservable =
                bookmarksStorage.bookmarkIds().toList().toFlowable()
                    .flatMap({ ids -> DataLayer.instance!!.furnitures().observeByIds(ids) }, false, bufferSize, bufferSize)
            val loadedFurnitures = ArrayList<Any>()
            // The load is registered under LoadKey.DATA so the task queue tracks it under that one
            // key.
            taskQueue.subscribe(LoadKey.DATA) {
                // Each emitted batch is added to loadedFurnitures, and errors go to the message
                // consumer. Only on completion does the runnable receive the full list, after
                // delivery has moved to the main thread.
                furnitureObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(ItemAdder(this, loadedFurnitures), MessageConsumer(this), RefreshUIRunnable(this, loadedFurnitures))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The destination depends on the opening mode: a drawer-hosted fragment asks for
        // BOOKMARKS_IN_DRAWER, and any other mode asks for BOOKMARKS_IN_ACTIVITY.
        bookmarksController = getController().findScreen(
            if (openingMode === OpeningMode.DRAWER) Destination.BOOKMARKS_IN_DRAWER else Destination.BOOKMARKS_IN_ACTIVITY,
        ) as BookmarksController
        if (bookmarksController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement BookmarksController")
        }
        // When the controller has no back history, it is asked to show this fragment in the
        // current opening mode.
        if (!this.bookmarksController!!.canGoBack()) {
            this.bookmarksController!!.showFragment(
                openingMode,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created here, not in onCreateView, so it outlives view recreation.
        // Registering this fragment as a listener routes the adapter's callbacks into the
        // overrides below.
        adapter = FurnitureAdapter(this, getController(), null, PhotoStyle.FIT_CENTER, false)
        adapter!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_bookmarks_normal, container, false)
        viewState.bind(view, savedInstanceState, BindViewHolderAction(this))
        // Column counts come from integer resources, with a separate value for drawer mode.
        val columns = resources.getInteger(
            if (openingMode === OpeningMode.DRAWER) R.integer.bookmarks_recyclers_indrawer_columns else R.integer.bookmarks_recyclers_columns,
        )
        // The recycler is set up inside runOnView, which passes in the bound BookmarksViewHolder.
        runOnView { viewHolder: BaseViewHolder ->
            val bookmarkViewHolder = viewHolder as BookmarksViewHolder
            bookmarkViewHolder.recyclerView.setHasFixedSize(true)
            bookmarkViewHolder.browseCatalogButton.text = zzds.a0(
                bookmarkViewHolder.context,
                R.string.catalog,
            )
            bookmarkViewHolder.browseCatalogButton.setOnClickListener(
                ListenerCatalogItem(
                    this,
                    bookmarkViewHolder,
                ),
            )
            val recyclerView = bookmarkViewHolder.recyclerView
            val furnitureAdapter = adapter!!
            // The layout manager starts with a span count of one; the real column count is applied
            // through setSpanCount just below.
            val layoutManager = GridLayoutManager(recyclerView.context, 1, 1, false)
            val recyclerSetup = RecyclerSetup()
            recyclerSetup.recyclerView = recyclerView
            recyclerSetup.adapter = furnitureAdapter
            recyclerSetup.layoutManager = layoutManager
            recyclerSetup.setSpanCount(columns)
            recyclerSetup.addDecoration(
                bookmarkViewHolder.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin),
            )
            // The empty view takes the place of the grid when there are no bookmarks; it also
            // holds the browse-catalog button.
            recyclerSetup.setEmptyView(bookmarkViewHolder.emptyView)
            // The setup is registered as a lifecycle listener so it follows this fragment's
            // lifecycle.
            addLifecycleListener(recyclerSetup)
            // Only the drawer mode sets the "favorite" title and back-arrow toolbar behaviour.
            if (openingMode === OpeningMode.DRAWER) {
                setTitleText(getString(R.string.favorite))
                applyBehavior(ToolbarBehavior.BACK)
            }
        }
        return view
    }

    override fun onDetach() {
        // The controller reference is dropped before the base class detaches, so no callback can
        // reach a controller that is no longer attached.
        bookmarksController = null
        super.onDetach()
    }

    override fun onFurnitureClicked(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
        position: Int,
    ) {
    }

    override fun onFurnitureSelected(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
        position: Int,
    ): Boolean {
        // Selection is passed on to the controller's filter with the tapped position. Returning
        // false reports the event as not consumed.
        bookmarksController!!.filter(furniture, position)
        return false
    }

    override fun onBookmarkClicked(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
        position: Int,
    ) {
        // On success, a BOOKMARKS refresh is requested from the controller. On failure, a
        // DISPLAYED report is sent, after extra furniture logs are sent as crash logs.
        subscribeBookmark(
            furniture,
            taskQueue,
            { _: Boolean -> getController().refresh(Refreshable.BOOKMARKS) },
            { throwable: Throwable ->
                val reportController = getController()
                val reportConfig = ReportConfig(ReportType.DISPLAYED, throwable)
                val extraLogs = ExtraLogsAppender(FurnitureLogger(furniture))
                // Extra logs are best effort and never prevent the report.
                try {
                    val logs = ArrayList<String>()
                    extraLogs.invoke(logs)
                    AppController.getAppImplementation().sendCrashLogs(logs)
                } catch (ignored: Throwable) {
                }
                reportController.report(reportConfig)
            },
        )
    }

    override fun onFurnitureVisualize(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
        position: Int,
    ) {
        val activity = requireActivity()
        val subscriptions = taskQueue
        val furnitureId = furniture.id()
        // The same error path serves both the configuration handler and the loader's error
        // forwarder. Either failure therefore produces one DISPLAYED report with the furniture's
        // logs attached.
        val onError = { throwable: Throwable ->
            val reportController = getController()
            val reportConfig = ReportConfig(ReportType.DISPLAYED, throwable)
            val extraLogs = ExtraLogsAppender(FurnitureLogger(furniture))
            // Extra logs are best effort and never prevent the report.
            try {
                val logs = ArrayList<String>()
                extraLogs.invoke(logs)
                AppController.getAppImplementation().sendCrashLogs(logs)
            } catch (ignored: Throwable) {
            }
            reportController.report(reportConfig)
        }
        val errorHandler = ConfigurationErrorHandler(subscriptions, onError)
        // The configuration is read by furniture id and opened with the VISUALIZE action on the
        // current activity.
        ConfigurationLoader.readConfiguration(
            furnitureId,
            null,
            subscriptions,
            ConfigurationOpener(activity, CatalogItem.CatalogItemAction.VISUALIZE, errorHandler, null),
            ErrorForwarder(onError),
        )
    }

    override fun onFurnitureLinkClicked(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
    ) {
        // A furniture without a URL makes the link tap do nothing.
        if (furniture.hasUrl()) {
            UrlOpener.openUrl(requireActivity(), furniture.url())
        }
    }

    override fun onSubcategorySelected(urlToOpen: String) {}
    override fun onCaptureClicked(
        item: FurnitureAdapter.FurnitureItem,
        serverCapture: ServerCapture,
    ) {
    }

    /**
     * The views are looked up lazily on first access, so they must not be read before the layout
     * is bound.
     */
    class BookmarksViewHolder(view: View) : BaseViewHolder(view) {
        val recyclerView: RecyclerView by lazy { findView(R.id.fragment_bookmarks_recycler) as RecyclerView }
        val emptyView: View by lazy { findView(android.R.id.empty) }
        /**
         * The button is searched inside the empty view, not the whole layout.
         */
        val browseCatalogButton: TalrerelButton by lazy {
            emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button)
        }
        override fun onCreate2(bundle: Bundle?) {}
    }

    companion object {
        /**
         * The opening mode is stored in the fragment's arguments, which the framework restores
         * when it recreates the fragment.
         */
        @JvmStatic
        fun newInstance(openingMode: OpeningMode): BookmarksFragment {
            val args = Bundle()
            BaseFragment.putOpeningArguments(args, openingMode, null)
            val fragment = BookmarksFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the one task-queue key, used by refresh for the bookmark load.
     */
    enum class LoadKey {
        DATA
    }
}
