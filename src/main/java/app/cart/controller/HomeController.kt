/*
 * Builds and drives a home screen: it sets up a primary and a secondary navigation button from the
 * default catalog, server version flags and resource booleans, loads home slides from the trend
 * and homepage tables, and routes shortcut taps to configurator loads, catalog screens or the
 * camera. Most entry points do nothing until the `ready` flag is set, so `showPanel` (called from
 * `init`) must run first. Registered panels in `views` and photo point listeners in `images` share
 * the current selection kept in `state` and `photoPointOfInformation`. Work is kept as
 * subscriptions keyed by `RequestKey` and cleared in `release`.
 */
package app.cart.controller

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.activities.base.StartBarcodeAction as CatalogItemAction
import app.analytics.AnalyticsManager
import app.analytics2.AppController
import app.catalog.tasks.CategoryRepository
import app.catalog.tasks.VersionCache
import app.configurator.load.ConfiguratorLoader
import app.configurator.load.ProjectLoader
import app.lib.core.shared.logic.tasks.Subscriptions
import app.controllers.HomeContract
import app.controllers.HomeContract.BindingType
import app.controllers.HomeContract.Brand
import app.controllers.HomeContract.HomePageNavigation
import app.controllers.HomeContract.HomeState
import app.search.panel.SlidePanel as HomeSlidesView
import app.search.panel.ScreenHost.Destination
import app.crash.report.CrashDetails
import app.crash.report.CrashReporter
import app.crash.report.FurnitureLogger
import app.data.db.DataLayer
import app.core.ComponentAccess
import app.cache.manager.CacheManager.CacheType
import app.database.tables.CompaniesTable
import app.database.tables.HomepageSubscription
import app.database.tables.HomepageTable
import app.database.tables.TrendSubscription
import app.database.tables.TrendTable
import app.navigation.catalog.CategoryFetcher
import permission.PermissionHelper
import app.project.state.ConfigurationSession
import app.showcase.PhotoPointCallback
import app.storage.ConfiguratorLoaderCache
import app.support.ConfigurationHandler
import app.support.DisplayText
import app.support.ErrorCallback
import app.support.ParametricConfigurationRouter
import app.text.util.Pair2 as KeyValue
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.SoftReference

/**
 * Holds the navigation and slide state of the home screen and relays slide and photo point changes
 * between the panels and listeners registered on it.
 */
class HomeController(destination: Destination) : BaseController(destination), HomeContract {
    /**
     * Live work keyed by RequestKey; `release` clears all of it.
     */
    private val subscriptions: Subscriptions = Subscriptions()
    /**
     * Holds both navigation buttons, the loaded slides and the selected slide; the buttons are
     * written to and read from the bundle on save and restore.
     */
    internal val state: HomeState = HomeState()
    /**
     * Panels registered through showPanel; a HashSet, so registering the same panel twice keeps
     * one entry.
     */
    val views: MutableSet<HomeSlidesView> = HashSet()
    /**
     * Photo point listeners added by attachListener and removed by detachListener or removePanel.
     */
    private val images: MutableSet<PhotoPointCallback> = HashSet()
    /**
     * Last selected photo point, or null for none; attachListener replays it to each new listener.
     */
    private var photoPointOfInformation: PhotoPointOfInformation? = null
    /**
     * Brand resolved once from resources by getProjectNavigation, then reused.
     */
    private var projectNavigation: Brand? = null

    override fun init() {
        // Passing null builds the navigation state without registering any panel.
        this.showPanel(null)
    }

    override fun showPanel(panel: HomeSlidesView?) {
        // The button setup runs once; `ready` is set only at the end, so if bindCategory throws,
        // the flag stays false and the next call tries again.
        if (!this.ready) {
            this.setDisplayState(BaseFragment.OpeningMode.NORMAL)
            val defaultCatalog: Catalog? = DataLayer.instance!!.catalogs().getCatalog(true)
            val primary: HomePageNavigation = this.state.primary
            val context: Context = this.getContext()
            // Resetting first means a button whose flags are off keeps its reset values instead of
            // an older binding.
            primary.reset()
            val version: VersionCache =
                DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
            // Both the server version flag and the app resource must allow the primary button; if
            // either is false, the primary stays reset.
            if (version.version.displayPrimaryButton && context.getResources()
                    .getBoolean(R.bool.allow_home_primary_button)
            ) {
                if (defaultCatalog != null) {
                    // the resource value is read once and cached on CatalogItem
                    var loadSpringboard: Boolean? = CatalogItem.topLevelSpringboard
                    if (loadSpringboard == null) {
                        loadSpringboard =
                            context.getResources().getBoolean(R.bool.use_springboard_for_top_level)
                        CatalogItem.topLevelSpringboard = loadSpringboard
                    }

                    // With a springboard, a primary binding gives a SPRINGBOARD bound to that
                    // category; without one, the springboard shows the whole default catalog with
                    // its company and the catalogs label.
                    if (loadSpringboard!!) {
                        primary.setBindingType(BindingType.SPRINGBOARD)
                        if (defaultCatalog.hasPrimaryBinding()) {
                            bindCategory(
                                context,
                                primary,
                                defaultCatalog.primaryBinding()
                            )
                        } else {
                            primary.catalog = defaultCatalog
                            val companyTable: CompaniesTable =
                                ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable
                            primary.company = companyTable.findCompanyByCatalog(defaultCatalog)
                            primary.label = zzds.a0(context, R.string.catalogs)
                        }
                    } else if (defaultCatalog.hasPrimaryBinding()) {
                        primary.setBindingType(BindingType.BOUND_CATEGORY)
                        bindCategory(
                            context,
                            primary,
                            defaultCatalog.primaryBinding()
                        )
                    } else {
                        // Main categories mode keeps the default catalog and its company;
                        // otherwise only the CATALOGS type and label are set.
                        val version2: VersionCache =
                            DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                        if (version2.isMainCategoriesEnabled) {
                            primary.setBindingType(BindingType.MAIN_CATEGORIES)
                            primary.catalog = defaultCatalog

                            val companyTable2: CompaniesTable =
                                ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable
                            primary.company = companyTable2.findCompanyByCatalog(defaultCatalog)
                            primary.label = zzds.a0(context, R.string.catalogs)
                        } else {
                            primary.setBindingType(BindingType.CATALOGS)
                            primary.label = zzds.a0(context, R.string.catalogs)
                        }
                    }
                } else {
                    // With no default catalog, the primary button falls back to CATALOGS.
                    primary.setBindingType(BindingType.CATALOGS)
                    primary.label = zzds.a0(context, R.string.catalogs)
                }
            }

            var secondary: HomePageNavigation = this.state.secondary
            val secondContext: Context = this.getContext()
            secondary.reset()

            val secondVersion: VersionCache =
                DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
            // The secondary button has the same two gates: it binds a category when the default
            // catalog has a secondary binding, otherwise it shows slides under the trends label.
            if (secondVersion.version.displaySecondaryButton && secondContext.getResources()
                    .getBoolean(R.bool.allow_home_secondary_button)
            ) {
                if (defaultCatalog != null && defaultCatalog.hasSecondaryBinding()) {
                    secondary.setBindingType(BindingType.BOUND_CATEGORY)
                    bindCategory(
                        secondContext,
                        secondary,
                        defaultCatalog.secondaryBinding()
                    )
                } else {
                    secondary.setBindingType(BindingType.SLIDES)
                    secondary.label = zzds.a0(secondContext, R.string.trends)
                }
            }

            this.ready = true
        }

        // Registration happens on every call, whether or not the setup ran just now.
        if (panel != null) {
            this.views.add(panel)
        }
    }

    override fun removePanel(panel: HomeSlidesView) {
        this.views.remove(panel)
        // a panel may also be registered as a photo point listener
        (panel as? PhotoPointCallback)?.let { this.images.remove(it) }
    }

    override fun refreshSlides() {
        if (!this.ready) {
            return
        }
        // The video key comes before the catalog key: if opening the stored video fails, its key
        // is removed and the method runs again, which then finds only the catalog key, if one
        // exists, and opens that.
        if (ConfiguratorLoaderCache.hasKey(this.getContext(), "HOME_SCREEN_VIDEO_ID")) {
            if (!this.getContext().openStoredItem("HOME_SCREEN_VIDEO_ID")) {
                ConfiguratorLoaderCache.remove(this.getContext(), "HOME_SCREEN_VIDEO_ID")
                this.refreshSlides()
            }
        } else if (ConfiguratorLoaderCache.hasKey(this.getContext(), "HOME_SCREEN_CATALOG_ID")) {
            this.getContext().openStoredItem("HOME_SCREEN_CATALOG_ID")
        }
    }

    override fun onStart() {
        if (!this.ready) {
            return
        }
        // Slides load only while the list is empty, so starting again after a load does not fetch
        // or add them a second time.
        if (this.state.slides.size <= 0) {
            this.subscriptions.subscribe(RequestKey.TRENDS) {
                val trendCache: TrendTable =
                    ComponentAccess.instance!!.store.getCache(CacheType.TRENDS) as TrendTable
                // Trends are read on the computation scheduler and cached; the homepage stream has
                // no scheduler of its own.
                val trendsFromDb = Flowable.create(
                    TrendSubscription(trendCache),
                    BackpressureStrategy.BUFFER
                ).subscribeOn(Schedulers.computation()).cache()
                val homepageCache: HomepageTable =
                    ComponentAccess.instance!!.store.getCache(CacheType.HOMEPAGES) as HomepageTable
                val homepagesFromDb = Flowable.create(
                    HomepageSubscription(homepageCache),
                    BackpressureStrategy.BUFFER
                )
                // Both streams are cast to HomeSlide and merged, and each slide is appended on the
                // main thread; an error is reported silently and ends the stream without running
                // the completion step.
                trendsFromDb.cast(HomeSlide::class.java)
                    .mergeWith(homepagesFromDb.cast(HomeSlide::class.java))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { slide -> this.state.slides.add(slide) },
                        { throwable ->
                            this.getContext().report(
                                CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable)
                            )
                        },
                        {
                            // Only after both tables have finished emitting is the first item
                            // chosen and the stored home item opened.
                            FirstItemSelector(ScreenshotIndexCapture(this)).run()
                            this.refreshSlides()
                        }
                    )
            }
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Keys go through `key`, so the two entries are stored under this controller's names.
        bundle.putSerializable(this.key("PRIMARY_BINDING_KEY"), this.state.primary)
        bundle.putSerializable(this.key("SECONDARY_BINDING_KEY"), this.state.secondary)
    }

    override fun onRestoreInstanceState(bundle: Bundle?) {
        super.onRestoreInstanceState(bundle)
        if (bundle != null) {
            val primary: HomePageNavigation = this.state.primary
            // Values are copied into the existing navigation objects rather than replacing them; a
            // bundle without these entries makes the cast throw.
            primary.copyFrom(bundle.getSerializable(this.key("PRIMARY_BINDING_KEY")) as HomePageNavigation)
            val secondary: HomePageNavigation = this.state.secondary
            secondary.copyFrom(bundle.getSerializable(this.key("SECONDARY_BINDING_KEY")) as HomePageNavigation)
        }
    }

    override fun getState(): HomeState {
        return this.state
    }

    override fun release() {
        // Only subscriptions are cleared; panels, listeners and state stay as they are.
        this.subscriptions.clear()
    }

    override fun onPointChanged(source: PhotoPointCallback?, information: PhotoPointOfInformation?) {
        if (this.ready) {
            // The point is stored even when no listener is attached, so a later attachListener can
            // replay it.
            this.photoPointOfInformation = information

            for (image in this.images) {
                if (source != null || image != source) {
                    image.onPhotoPointSelected(information)
                }
            }
        }
    }

    override fun clearSelection() {
        if (!this.ready) {
            return
        }
        // Clearing passes null to every listener before each panel drops its own selection.
        this.onPointChanged(null, null)
        for (view in this.views) {
            view.onSelectionCleared()
        }
    }

    override fun detachListener(image: PhotoPointCallback) {
        this.images.remove(image)
    }

    override fun attachListener(image: PhotoPointCallback) {
        this.images.add(image)
        // A new listener gets the current point at once, which may be null.
        image.onPhotoPointSelected(this.photoPointOfInformation)
    }

    override fun getProjectNavigation(): Brand {
        if (this.projectNavigation == null) {
            val context: Context = this.getContext()
            val ref = TypedValue()
            // With resolveRefs true, the style value's reference is followed and its resourceId is
            // compared with the known style ids; for example, a value pointing at
            // homepage_style_classic gives CLASSIC.
            context.resources.getValue(R.id.homepage_style_value, ref, true)
            this.projectNavigation = when (ref.resourceId) {
                R.id.homepage_style_bobochic -> Brand.BOBOCHIC
                R.id.homepage_style_classic -> Brand.CLASSIC
                R.id.homepage_style_luissilva -> Brand.LUIS_SILVA
                R.id.homepage_style_maisonsdumonde -> Brand.MAISONS_DU_MONDE
                R.id.homepage_style_mecazza -> Brand.MECAZZA
                R.id.homepage_style_poldemnoeme -> Brand.POLDEM_NOEME
                R.id.homepage_style_rochebobois -> Brand.ROCHE_BOBOIS
                R.id.homepage_style_stressless -> Brand.STRESSLESS
                else -> throw IllegalArgumentException("Unsupported home page style")
            }
        }

        // An unknown style throws before anything is cached, so each later call throws again.
        return this.projectNavigation!!
    }

    override fun openFurniture(furniture: Furniture) {
        if (this.ready) {
            CatalogActivity.startDatasheet(
                this.getContext(),
                furniture,
                zzds.a0(this.getContext(), R.string.home)
            )
        }
    }

    override fun handleShortcut(shortcut: HomePageShortcut?) {
        if (!this.ready) {
            return
        }
        // A null shortcut only clears the photo point selection.
        if (shortcut == null) {
            this.onPointChanged(null, null)
            return
        }
        // branches follow the declaration order of HomePageShortcut.ShortcutType
        when (shortcut.type()?.ordinal) {
            // A null type gives a null ordinal, matches no branch and reaches the throwing else;
            // ordinal 0 loads a clean project in AR when it is available and in the viewer
            // otherwise.
            0 -> {
                val mode3d: Mode3d =
                    if (ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER
                val session: ConfigurationSession = ConfigurationSession()
                session.currentAction = ConfigurationSession.ConfigurationAction.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                session.mode3d = mode3d
                ConfiguratorLoader.refresh(session)
            }

            1 -> {
                // Ordinals 1 and 2 both use the SHORTCUT key, one resolving the category by id and
                // the other by reference; either one opens the catalog screen, and a failure is
                // shown to the user.
                AnalyticsManager.trackShortcut(shortcut)
                this.subscriptions.subscribe(RequestKey.SHORTCUT) {
                    CatalogItem.fromCategory(this.getContext(), shortcut.targetId(), CatalogItem.EntryMode.HOME_SHORTCUT)
                        .subscribe(
                            { item -> CatalogActivity.open(this.getContext(), item) },
                            { throwable ->
                                this.getContext().report(
                                    CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable)
                                )
                            }
                        )
                }
            }

            2 -> {
                AnalyticsManager.trackShortcut(shortcut)
                this.subscriptions.subscribe(RequestKey.SHORTCUT) {
                    val activity = this.getContext()
                    val categoryRef: String = shortcut.targetReference()
                    val mode = CatalogItem.EntryMode.HOME_SHORTCUT
                    // The reference is turned into a category and then a catalog item on the
                    // computation scheduler; the screen opens on the main thread.
                    val source = Single.just(categoryRef).map(CategoryFetcher(categoryRef))
                    source.map { category -> CatalogItem.create(activity, null, category, mode) }
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { item -> CatalogActivity.open(this.getContext(), item) },
                            { throwable ->
                                this.getContext().report(
                                    CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable)
                                )
                            }
                        )
                }
            }

            3 -> {
                // The configuration is loaded by target id under this controller's subscriptions,
                // so `release` also ends it; errors are reported silently.
                ConfiguratorLoader.loadConfigurationById(
                    this.subscriptions,
                    shortcut.targetId(),
                    null,
                    ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG,
                    Consumer<Throwable> { throwable ->
                        this.getContext().report(
                            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable)
                        )
                    }
                )
            }

            // Ordinal 4 only hides the empty state of every registered panel.
            4 -> for (view: HomeSlidesView in views) {
                view.hideEmptyState()
            }

            5 -> {
                val activity = this.getContext()
                val openItem: CatalogItemAction = CatalogItemAction(activity)
                // Any callback left under this key from an earlier request is dropped before
                // checking the permission.
                PermissionHelper.CALLBACKS.remove(1567)
                val allowed: Boolean =
                    ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.CAMERA"
                    ) == 0
                if (!allowed) {
                    // the action runs once the permission result comes back
                    PermissionHelper.CALLBACKS.put(
                        1567,
                        SoftReference(openItem)
                    )
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf("android.permission.CAMERA"),
                        1567
                    )
                } else {
                    openItem.invoke()
                }
            }

            6 -> {
                // Ordinal 6 opens the whitepage camera only when the resource flag allows it, and
                // does nothing otherwise.
                if (this.getBoolean(R.bool.enable_whitepage)) {
                    val session: ConfigurationSession = ConfigurationSession()
                    session.currentAction = ConfigurationSession.ConfigurationAction.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                    session.mode3d = Mode3d.WHITEPAGE_CAMERA
                    ConfiguratorLoader.refresh(session)
                }
            }

            else -> throw IllegalArgumentException("Unsupported shortcut type : " + shortcut.type())
        }
    }

    override fun showSlideDetails(
        panel: HomeSlidesView?,
        slide: HomeSlide?,
        type: HomeSlideGridFragment.UpdateType
    ) {
        if (this.ready) {
            // The selection is stored before the other panels are told to refresh.
            this.state.selectedSlide = slide

            for (element: HomeSlidesView in this.views) {
                // The panel that raised the change is skipped; the others redraw with the given
                // update type.
                if (element != panel) {
                    element.showSlides(type)
                }
            }

            // Changing the slide clears a selected photo point, which also notifies all listeners.
            if (this.photoPointOfInformation != null) {
                this.onPointChanged(null, null)
            }
        }
    }

    override fun visualizeFurniture(furniture: Furniture) {
        if (this.ready) {
            val activity = this.getContext()
            val json: Subscriptions = this.subscriptions
            val furnitureId: Long = furniture.id()
            // On failure, the furniture details are gathered into lines and sent as crash logs; an
            // error while doing so is swallowed, and the displayed report is still sent.
            val onError: (Throwable) -> Unit = { error: Throwable ->
                val reportActivity = this.getContext()
                val report = CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, error)
                val details = CrashDetails(FurnitureLogger(furniture))
                try {
                    val lines = ArrayList<String>()
                    details.invoke(lines)
                    AppController.getAppImplementation().sendCrashLogs(lines)
                } catch (ignored: Throwable) {
                    // failing to attach the furniture details must not prevent the report
                }
                reportActivity.report(report)
            }
            // The router and the handler share this controller's subscriptions and the same error
            // path as the read below.
            val router = ParametricConfigurationRouter<Configuration>(activity, CatalogItem.CatalogItemAction.VISUALIZE, ConfigurationHandler(json, onError), null)
            ProjectLoader.readConfiguration(
                furnitureId,
                null,
                json,
                router,
                ErrorCallback(onError)
            )
        }
    }

    /**
     * Keys under which work is held in `subscriptions`; both shortcut branches that open the
     * catalog screen share SHORTCUT.
     */
    enum class RequestKey {
        TRENDS,
        SHORTCUT;
    }

    companion object {
        /**
         * Fills a navigation button from a category id: category, catalog, company and label. It
         * throws when the repository has no category with that id, leaving the panel partly
         * changed.
         */
        fun bindCategory(
            context: Context,
            panel: HomePageNavigation,
            categoryId: Long
        ) {
            val dataLayer: CategoryRepository =
                DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository
            val category: Category =
                dataLayer.getCategoryById(categoryId) ?: throw IllegalArgumentException(
                    "Bound category cannot be retrieved : $categoryId"
                )
            panel.category = category
            panel.catalog = DataLayer.instance!!.catalogs().findByCategory(category.id())
            val companiesTable: CompaniesTable =
                ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable
            var company: Company? = null

            // The first company row linked to the category is used; with no row, the company stays
            // null, and `use` closes the cursor either way.
            companiesTable.selectCompaniesByForeignKey(KeyValue("categories", category.id())).use { cursor ->
                if (cursor.moveToNext()) {
                    company = companiesTable.itemFromCursor(cursor)
                }
            }

            panel.company = company
            panel.label = DisplayText.categoryLabel(context, category)
        }
    }
}
