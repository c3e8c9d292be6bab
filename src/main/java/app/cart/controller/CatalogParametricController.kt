/*
 * Drives the catalog screens: it turns each screen destination into a display mode, button states
 * and datasheet or multi-catalog controllers, and it opens catalogs, categories, datasheets,
 * search results and furniture configurations. It either pushes items onto its in-place navigation
 * or starts a separate catalog activity, depending on the display mode. Parametric dimensions
 * entered in a parametric step are kept in parametricState. That data is cleared when no
 * parametric step is left in the navigation, saved and restored through a sub-bundle, and turned
 * into ParametricInformation for loading configurations and adding to the cart. bind2 must run
 * before saveState2 or restoreState2, because those two read the key prefix through
 * parametricState.controller.
 */
package app.cart.controller

import android.os.Bundle
import app.activities.base.BaseActivity
import app.analytics2.AppController
import app.navigation.items.NavigationItem.Kind as NavigationSection
import app.cache.manager.CacheManager
import app.configurator.load.ConfigurationLoadCallback
import app.configurator.load.ConfiguratorLoader
import app.configurator.load.ProjectLoader
import app.core.ComponentAccess
import app.crash.report.CatalogLogger
import app.crash.report.CrashReporter
import app.crash.report.FurnitureLogger
import app.crash.report.ProjectLogger
import app.data.db.DataLayer
import app.database.tables.CompaniesTable
import app.navigation.NavigationFragmentFactory
import app.navigation.catalog.CatalogFragmentFactory
import app.project.state.ConfigurationSession
import app.search.panel.ScreenHost
import app.search.panel.catalog.CatalogController
import app.search.panel.catalog.CatalogControllerParametric
import app.search.panel.catalog.CatalogListener
import app.search.panel.catalog.FullscreenListener
import app.search.panel.catalog.MultiCatalogController
import app.search.panel.datasheet.DatasheetController
import app.search.panel.SearchPanel.SearchHolder
import app.support.subscribeBookmark
import app.support.LoadCallback
import app.support.CartSnackbarRunnable
import app.chooser.controller.ConfiguratorHost
import app.support.UrlOpener
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import io.reactivex.rxjava3.functions.Consumer

/**
 * Catalog controller that also keeps the parametric dimensions entered while browsing the catalog.
 */
class CatalogParametricController(destination: ScreenHost.Destination?) :
    BaseNavigation<CatalogItem, CatalogController.CatalogButton>(destination), CatalogController {
    /**
     * Listeners registered through onItemChanged and removed through onItemSelected;
     * showSearchResults and updateFullscreenState notify them.
     */
    val listeners: Listeners = Listeners()
    /**
     * Casts the holder built by createController back to CatalogData, so it relies on
     * createController returning a CatalogData.
     */
    override val catalogData: CatalogController.CatalogData
        get() = this.controller as CatalogController.CatalogData

    /**
     * Holds the entered parametric dimensions and, between bind2 and unbind, a reference back to
     * this controller.
     */
    val parametricState: ParametricHolder = ParametricHolder()

    /**
     * LinkedHashSet keeps listeners in registration order and ignores a second registration of the
     * same object; an object implementing both interfaces is held in both sets.
     */
    class Listeners {
        val catalogListeners: MutableSet<CatalogListener> = LinkedHashSet<CatalogListener>()
        val fullscreenListeners: MutableSet<FullscreenListener> = LinkedHashSet<FullscreenListener>()
    }

    override val displayMode: CatalogController.DisplayMode
        get() {
            // Maps every visualization destination to VISUALIZATION, the two drawer destinations
            // to DRAWER, the activity destination to FULLSCREEN and the two home destinations to
            // HOME; any other destination throws on each access.
            when (this.destination) {
                ScreenHost.Destination.CATALOG_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_FOR_REPLACEMENT,
                ScreenHost.Destination.COLLECTION_IN_VISUALIZATION, ScreenHost.Destination.BOOKMARKS_IN_VISUALIZATION, ScreenHost.Destination.CATALOG_DATASHEET_IN_VISUALIZATION, ScreenHost.Destination.CATALOG_REPLACEMENT_IN_VISUALIZATION -> return CatalogController.DisplayMode.VISUALIZATION
                ScreenHost.Destination.CATALOG_IN_DRAWER, ScreenHost.Destination.CATALOG_SEARCH_IN_DRAWER -> return CatalogController.DisplayMode.DRAWER
                ScreenHost.Destination.CATALOG_IN_ACTIVITY -> return CatalogController.DisplayMode.FULLSCREEN
                ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY, ScreenHost.Destination.CATALOG_IN_HOME_SECONDARY -> return CatalogController.DisplayMode.HOME
                else -> throw IllegalArgumentException("Unsupported instance key " + this.destination)
            }
        }


    override fun bind2(activity: BaseActivity) {
        this.activity = activity
        val data: CatalogController.CatalogData = catalogData
        val mode = this.displayMode
        val fullscreenMode: Boolean = hasFullscreenMode()
        val fullscreenCatalog: Boolean = activity.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        // Fullscreen is only possible inside a visualization, and there only if either the
        // controller's own fullscreen mode or the resource flag allows it; in DRAWER mode it stays
        // false even with both set.
        data.isFullscreenEnabled = mode == CatalogController.DisplayMode.VISUALIZATION && (fullscreenMode || fullscreenCatalog)
        // Needed by saveState2 and restoreState2, which take the bundle key prefix from this
        // reference.
        this.parametricState.controller = this
    }


    override fun unbind() {
        super<BaseNavigation>.unbind()
        // After this, saveState2 and restoreState2 fail on the null controller until bind2 runs
        // again; the entered parametric data itself is kept.
        this.parametricState.controller = null
    }

    override fun createController(): SearchHolder<CatalogItem, CatalogController.CatalogButton, FurnitureSearch> {
        // The holder is always a CatalogData, which the catalogData getter depends on.
        return CatalogController.CatalogData()
    }

    override fun onNavigationUpdated(newNavigation: ArrayList<CatalogItem>) {
        super.onNavigationUpdated(newNavigation)
        var noParametricStep: Boolean = true

        // Stops at the first parametric step; an empty navigation has none, so it also clears the
        // data.
        for (item in newNavigation) {
            val mode: CatalogItem.DisplayMode = item.displayMode
            if (mode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS || mode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME) {
                noParametricStep = false
                break
            }
        }

        // Once no parametric step is left in the navigation, the entered parametric data is dropped
        if (noParametricStep) {
            val data: CatalogControllerParametric.ParametricData = this.parametricState.data
            data.isPostFurnitureData = false
            data.bigDecimals.clear()
            data.integers.clear()
            data.parametricType = null
        }
    }

    override fun updateButtons(navigationItem: NavigationFragmentFactory.NavigationItem) {
        val item: CatalogItem = navigationItem as CatalogItem
        // Button states are only touched while bound, because displaySearchButton and
        // displaySeeAllButton need the activity.
        if (this.bound) {
            val mode: CatalogItem.DisplayMode = item.displayMode
            val isBookmarks: Boolean = mode == CatalogItem.DisplayMode.BOOKMARKS
            val isChildrenList: Boolean =
                mode == CatalogItem.DisplayMode.DIRECT_CHILDREN || mode == CatalogItem.DisplayMode.SPRINGBOARD
            // Category lists shown as direct children or as a springboard count as showing
            // categories, which enables both SEARCH and SEE_ALL.
            val showsCategories: Boolean =
                isChildrenList && (item.kind == CatalogItem.ItemKind.CATEGORIES || item.kind == CatalogItem.ItemKind.MAIN_CATEGORIES)
            val searchAvailable: Boolean = DataLayer.instance!!.searchSettings().isSearchEnabled(item.catalog)
                    && this.displayMode.displaySearchButton(this.activity, item)
            val navigation: NavigationFragmentFactory<CatalogItem>? = this.catalogData.navigation
            val previousItem: CatalogItem? = navigation?.previous()
            // With fullscreen enabled, BACK hides on the first item (no previous item) even where
            // the display mode shows a back button; without fullscreen, the display mode alone
            // decides.
            this.catalogData.buttonStates
                .setRawState(CatalogController.CatalogButton.BACK, this.displayMode.displayBackButton && (!this.catalogData.isFullscreenEnabled || previousItem != null))
            // SEARCH needs search enabled for the item's catalog and allowed by the display mode,
            // is never shown on bookmarks, and only on furniture lists or category lists.
            this.catalogData.buttonStates.setRawState(
                CatalogController.CatalogButton.SEARCH,
                searchAvailable && !isBookmarks && (item.kind == CatalogItem.ItemKind.FURNITURES || showsCategories)
            )
            // The button is marked active only while search results are shown, independently of
            // whether it is visible.
            this.catalogData.buttonStates
                .setActive(CatalogController.CatalogButton.SEARCH, mode == CatalogItem.DisplayMode.SEARCH_RESULTS)
            this.catalogData.buttonStates.setRawState(
                CatalogController.CatalogButton.SEE_ALL,
                this.displayMode.displaySeeAllButton(this.activity) && showsCategories
            )
        }
    }

    override fun isCatalogsForSearch(): Boolean {
        // False while there is no navigation or no current item.
        return this.currentItem?.displayMode == CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH
    }

    override fun onItemChanged(listener: Any?) {
        // Both checks run, so an object implementing both interfaces is registered in both sets
        // before the base class sees it.
        if (listener is CatalogListener) {
            this.listeners.catalogListeners.add(listener)
        }

        if (listener is FullscreenListener) {
            this.listeners.fullscreenListeners.add(listener)
        }

        super.onItemChanged(listener)
    }

    override fun onItemSelected(listener: Any?) {
        // Removing a listener that was never added changes nothing.
        this.listeners.catalogListeners.remove(listener)
        this.listeners.fullscreenListeners.remove(listener)
        super.onItemSelected(listener)
    }

    /**
     * Requires a bound controller for the key prefix; with no saved sub-bundle the current data is
     * left as it is.
     */
    override fun restoreState2(bundle: Bundle) {
        val holder: ParametricHolder = parametricState
        val key: String = holder.controller!!.prefixedKey("CatalogParametricController_PARAMETRIC_KEY")
        val savedState: Bundle? = bundle.getBundle(key)
        val data: CatalogControllerParametric.ParametricData = holder.data
        if (savedState != null) {
            // putAll merges the saved values into the existing maps, so entries not in the saved
            // state survive.
            data.bigDecimals.putAll(savedState.getSerializable("bigdecimals") as HashMap<CatalogControllerParametric.ParametricData.BigDecimals, BigDecimal>)
            data.integers
                .putAll(savedState.getSerializable("integers") as HashMap<CatalogControllerParametric.ParametricData.Integers, Int>)
            data.isPostFurnitureData = savedState.getBoolean("isPostFurnitureData", false)
            // The type is only written when non-null in saveState2, so a missing key restores
            // null.
            if (savedState.containsKey("parametricType")) {
                data.parametricType =
                    savedState.getSerializable(
                            "parametricType"
                        ) as ParametricType
            } else {
                data.parametricType = null
            }
        }
    }

    override fun saveState2(bundle: Bundle) {
        val holder: ParametricHolder = parametricState
        // All parametric values go into one sub-bundle stored under the prefixed key, which
        // restoreState2 reads back.
        val b: Bundle = Bundle()
        val data: CatalogControllerParametric.ParametricData = holder.data
        b.putSerializable("bigdecimals", data.bigDecimals)
        b.putSerializable("integers", data.integers)
        b.putBoolean("isPostFurnitureData", data.isPostFurnitureData)
        val parametricType: ParametricType? =
            data.parametricType
        if (parametricType != null) {
            b.putSerializable("parametricType", parametricType)
        }

        bundle.putBundle(holder.controller!!.prefixedKey("CatalogParametricController_PARAMETRIC_KEY"), b)
    }

    val currentItem: CatalogItem?
        get() {
            val navigation: NavigationFragmentFactory<CatalogItem>? = this.catalogData.navigation
            return navigation?.current()
        }

    override fun exportServerCapture(capture: ServerCapture?) {
        // A fresh project whose environment holds only the given capture, typed as a server
        // capture, is handed to the loader; load failures are shown with the project attached to
        // the report.
        val project: Project = Project()
        project.environment().serverCaptures().set(capture)
        project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        ConfiguratorLoader.loadProject(
            this.helper,
            Consumer { throwable ->
                this.activity.reportError(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable).setExtraLogs(
                        ProjectLogger(
                            project
                        )
                    ))
            },
            project
        )
    }

    override fun openCatalog(catalog: Catalog) {
        // Nothing happens once the activity is gone.
        if (!this.activity.isActivityGone()) {
            val companyCache: CompaniesTable = ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable
            val company = companyCache.findCompanyByCatalog(catalog)
            // A catalog without a cached company cannot form a CatalogItem, so the error is shown
            // and nothing is opened.
            if (company == null) {
                val report = CrashReporter.ReportConfig(
                    CrashReporter.ReportType.DISPLAYED,
                    NullPointerException("Cannot find company of catalog !")
                ).setExtraLogs(CatalogLogger(catalog))
                report.tag = zzds.c0(this, R.string.error_generic)
                this.activity.reportError(report)
                return
            }

            val current: CatalogItem? = this.currentItem
            val mode: CatalogItem.DisplayMode
            // Picking a catalog from the catalogs-for-search list opens that catalog's search
            // results; every other case opens its direct children.
            if (current != null && current.displayMode == CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH) {
                mode = CatalogItem.DisplayMode.SEARCH_RESULTS
            } else {
                mode = CatalogItem.DisplayMode.DIRECT_CHILDREN
            }

            val item = CatalogItem(mode, catalog, company)
            // From the home screen a separate catalog activity is started, as for a catalog's search
            // results (this screen's search was made before a catalog was picked, without its
            // fields); elsewhere the item is pushed on the in-place navigation, which does nothing
            // while navigation is null.
            if (this.displayMode == CatalogController.DisplayMode.HOME || mode == CatalogItem.DisplayMode.SEARCH_RESULTS) {
                CatalogActivity.start(this.activity, item)
            } else {
                this.catalogData.navigation?.navigateTo(item)
            }
        }
    }

    override fun openCategory(origin: CatalogItem, category: Category?) {
        if (bound) {
            if (!activity.isActivityGone()) {
                // category!! is inside the try, so a null category, like any failure of the
                // factory, ends in a displayed error report.
                try {
                    val item = CatalogItem.FACTORY
                        .create(activity, origin, category!!, CatalogItem.EntryMode.CLASSIC)
                    // From the home screen a separate catalog activity is started; elsewhere the
                    // item is pushed on the navigation, which does nothing while the navigation is
                    // null.
                    if (displayMode == CatalogController.DisplayMode.HOME) {
                        CatalogActivity.start(activity, item)
                    } else {
                        catalogData.navigation?.navigateTo(item)
                    }
                } catch (error: Throwable) {
                    val report = CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, error)
                    report.tag = zzds.c0(this, R.string.error_generic)
                    activity.reportError(report)
                }
            }
        }
    }

    override fun openFurnitureUrl(furniture: Furniture) {
        // Furniture without a URL is ignored.
        if (furniture.hasUrl()) {
            UrlOpener.openUrl(this.activity, furniture.url())
        }
    }

    override fun showAllChildren(origin: CatalogItem) {
        if (bound) {
            if (!activity.isActivityGone()) {
                // Lists all children of the origin item, using the same rule as openCategory: a
                // new activity from the home screen, in-place navigation elsewhere.
                val item: CatalogItem = CatalogItem(
                    CatalogItem.DisplayMode.ALL_CHILDREN,
                    origin
                )
                if (this.displayMode == CatalogController.DisplayMode.HOME) {
                    CatalogActivity.start(activity, item)
                } else {
                    catalogData.navigation?.navigateTo(item)
                }
            }
        }
    }

    override fun showSearchResults(origin: CatalogItem) {
        if (bound) {
            if (!activity.isActivityGone()) {
                // When results are already shown, the registered listeners are asked to search
                // again instead of pushing another results item on top.
                if (origin.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS) {
                    for (listener in listeners.catalogListeners) {
                        listener.onSearchRequested()
                    }
                } else {
                    val navigation: NavigationFragmentFactory<CatalogItem>? = this.catalogData.navigation
                    navigation?.navigateTo(CatalogItem(CatalogItem.DisplayMode.SEARCH_RESULTS, origin))
                }
            }
        }
    }

    override fun visualizeFurniture(furniture: Furniture, isCurrentConfigFromDb: Boolean) {
        // Reads the furniture's configuration with the current parametric information, which is
        // null unless complete data was entered; on success applyConfiguration is handed over as
        // the final step for the VISUALIZE action.
        ProjectLoader.readConfiguration(
            furniture.id(),
            this.parametricInformation(),
            this.helper,
            ConfigurationCallback(
                this,
                isCurrentConfigFromDb,
                CatalogItem.CatalogItemAction.VISUALIZE,
                { finalConfiguration: Configuration -> this.applyConfiguration(finalConfiguration) },
            ),
            ErrorCallback(this)
        )
    }

    override fun addToCart(furniture: Furniture, isCurrentConfigFromDb: Boolean) {
        var returnItem: CatalogItem? = null
        // Only for a configuration from the database is a step recorded to return to after adding;
        // this path requires a non-null navigation.
        if (isCurrentConfigFromDb) {
            val navigation: NavigationFragmentFactory<CatalogItem> = this.catalogData.navigation!!
            val items: ArrayList<CatalogItem> = navigation.items
            var index: Int = items.size

            // Walk back through the navigation to the last step that is not a parametric one
            while (--index >= 0) {
                returnItem = items[index]
                if (!returnItem.displayMode.isParametricDisplay) {
                    break
                }
            }
        }
        // Copied into a val so the lambda below captures a fixed value.
        val itemToRestore: CatalogItem? = returnItem

        // On success the cart addition re-reads parametricInformation at that moment, and
        // afterwards navigates back to the recorded non-parametric step, if there is one.
        ProjectLoader.readConfiguration(
            furniture.id(),
            this.parametricInformation(),
            this.helper,
            ConfigurationCallback(
                this,
                isCurrentConfigFromDb,
                CatalogItem.CatalogItemAction.ADD_TO_CART,
                { _: Configuration ->
                    AppController.getDataStore().addToCart(
                        this.helper,
                        this.activity,
                        this.activity,
                        furniture.id(),
                        this.parametricInformation()
                    )
                    if (itemToRestore != null) {
                        val navigation: NavigationFragmentFactory<CatalogItem>? = this.catalogData.navigation
                        navigation?.navigateTo(itemToRestore)
                    }
                },
            ),
            ErrorCallback(this)
        )
    }

    override fun addToBookmarks(furniture: Furniture?, index: Int) {
        // Fails right away on a null furniture. When the bookmark succeeds, the bookmarks section
        // opens; errors are shown with the furniture attached.
        subscribeBookmark(
            furniture!!,
            this.helper,
            { _: Boolean ->
                this.activity.openSection(NavigationSection.BOOKMARKS)
            },
            { throwable: Throwable ->
                this.activity.reportError(
                    CrashReporter.ReportConfig(
                        CrashReporter.ReportType.DISPLAYED,
                        throwable
                    ).setExtraLogs(
                        FurnitureLogger(
                            furniture
                        )
                    )
                )
            }
        )
    }

    override fun getParametricController(): CatalogControllerParametric {
        // The holder itself serves as the parametric controller, so callers share the same data
        // that is saved and restored here.
        return parametricState
    }

    override fun showContainer() {
        // Each call replaces the navigation with a new factory bound to the catalog container.
        this.catalogData.navigation =
            CatalogFragmentFactory(R.id.fragment_catalog_container, this, this, destination)
    }

    override fun openDatasheet(furniture: Furniture, index: Int) {
        if (bound) {
            // Requires a current item; a catalog with no cached company shows an error and
            // nothing opens.
            if (!this.activity.isActivityGone() && this.currentItem != null) {
                // Both the catalog and the company come from the furniture, not from the current
                // item.
                val catalog = furniture.catalog()
                val companyCache: CompaniesTable =
                    ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable
                val company = companyCache.findCompanyByCatalog(furniture.catalog())
                if (company == null) {
                    val report = CrashReporter.ReportConfig(
                        CrashReporter.ReportType.DISPLAYED,
                        NullPointerException("Cannot find company of catalog !")
                    ).setExtraLogs(FurnitureLogger(furniture))
                    report.tag = zzds.c0(this, R.string.error_generic)
                    this.activity.reportError(report)
                    return
                }
                val item: CatalogItem =
                    CatalogItem(CatalogItem.DisplayMode.DATASHEET, catalog, company, null, null,
                        CatalogItem.ConfigurationPair(furniture.id()), null)
                // Only the activity destination shows the datasheet in place; every other
                // destination starts a catalog activity for it.
                if (destination == ScreenHost.Destination.CATALOG_IN_ACTIVITY) {
                    this.catalogData.navigation?.navigateTo(item)
                } else {
                    CatalogActivity.start(this.activity, item)
                }
            }
        }
    }

    private fun applyConfiguration(configuration: Configuration) {
        // Nothing is loaded while there is no current item.
        val item: CatalogItem? = this.currentItem
        if (item != null) {
            var loadDirectly: Boolean = true
            if (this.displayMode == CatalogController.DisplayMode.VISUALIZATION) {
                // In a visualization, replacing an existing configuration from a collection does
                // not load directly. The new configuration is stored in the item's pair, and a
                // predefined project is downloaded only while the configurator host is active.
                // Without a pair, nothing is loaded.
                if (item.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) {
                    val replacedConfiguration: Configuration? =
                        item.configuration
                    if (replacedConfiguration != null) {
                        loadDirectly = false
                        val pair: CatalogItem.ConfigurationPair? = item.configurationPair
                        if (pair != null) {
                            pair.configurationId = configuration.furniture().id()
                            pair.configuration = configuration
                            val errorConsumer: ErrorConsumer =
                                ErrorConsumer(replacedConfiguration, this, configuration)
                            if ((AppController.getInterfaceStore() as ConfiguratorHost).isActive()) {
                                ProjectLoader.downloadPredefinedProject(
                                    this.helper,
                                    configuration,
                                    ConfigurationLoadCallback(replacedConfiguration, configuration, this.helper, errorConsumer),
                                    errorConsumer
                                )
                            }
                        }
                    }
                }
            }

            // Also reached in replacement mode when the item has no configuration to replace.
            if (loadDirectly) {
                // Outside a visualization the configuration is loaded clean; inside one it is
                // added to the configurations already there.
                var action: ConfigurationSession.ConfigurationAction =
                    ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG
                if (this.displayMode == CatalogController.DisplayMode.VISUALIZATION) {
                    action = ConfigurationSession.ConfigurationAction.ADD_CONFIGURATIONS
                }

                ConfiguratorLoader.loadConfiguration(
                    this.helper,
                    configuration,
                    action,
                    LoadCallback(
                        CartSnackbarRunnable(this.activity, this.activity),
                        this.activity
                    )
                )
            }
        }
    }


    override fun onConfigurationSelected(configuration: Configuration, isCurrentConfigFromDb: Boolean) {
        // Goes through the parametric check with the VISUALIZE action, so a parametric
        // configuration may open the dimension step instead of being applied.
        this.applyOrOpenParametric(
            configuration,
            isCurrentConfigFromDb,
            CatalogItem.CatalogItemAction.VISUALIZE,
            { finalConfiguration: Configuration -> this.applyConfiguration(finalConfiguration) }
        )
    }

    override val datasheetController: DatasheetController
        get() {

            val target: ScreenHost.Destination
            // Maps each visualization, activity or drawer catalog destination to its datasheet
            // destination; home destinations, MULTI_CATALOG_IN_VISUALIZATION and
            // MULTI_CATALOG_REPLACEMENT_FOR_REPLACEMENT throw.
            when (this.destination) {
                ScreenHost.Destination.CATALOG_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION, ScreenHost.Destination.COLLECTION_IN_VISUALIZATION,
                ScreenHost.Destination.BOOKMARKS_IN_VISUALIZATION, ScreenHost.Destination.CATALOG_DATASHEET_IN_VISUALIZATION -> target =
                    ScreenHost.Destination.DATASHEET_IN_VISUALIZATION

                ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION, ScreenHost.Destination.CATALOG_REPLACEMENT_IN_VISUALIZATION -> target =
                    ScreenHost.Destination.DATASHEET_REPLACEMENT_IN_VISUALIZATION

                ScreenHost.Destination.CATALOG_IN_ACTIVITY -> target =
                    ScreenHost.Destination.DATASHEET_IN_ACTIVITY

                ScreenHost.Destination.CATALOG_IN_DRAWER -> target =
                    ScreenHost.Destination.DATASHEET_IN_DRAWER

                ScreenHost.Destination.CATALOG_SEARCH_IN_DRAWER -> target =
                    ScreenHost.Destination.DATASHEET_SEARCH_IN_DRAWER

                else -> throw IllegalArgumentException("Unsuported instance key : " + this.destination)
            }

            // The controller is looked up on the activity, so this needs a bound activity that has
            // one for the target destination.
            return activity.getController(target) as DatasheetController

        }

    override val multiCatalogController: MultiCatalogController?
        get() {
            val target: ScreenHost.Destination?
            when (this.destination) {
                ScreenHost.Destination.CATALOG_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_IN_VISUALIZATION, ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_FOR_REPLACEMENT,
                ScreenHost.Destination.COLLECTION_IN_VISUALIZATION, ScreenHost.Destination.BOOKMARKS_IN_VISUALIZATION -> target =
                    ScreenHost.Destination.MULTI_CATALOG_IN_VISUALIZATION

                ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION, ScreenHost.Destination.CATALOG_DATASHEET_IN_VISUALIZATION -> target =
                    ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION

                ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION, ScreenHost.Destination.CATALOG_REPLACEMENT_IN_VISUALIZATION -> target =
                    ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION

                else -> target = null
            }

            return if (target == null) null else activity.getController(target) as MultiCatalogController
        }

    /**
     * Apply the configuration or redirect the user to parametric configuration step if necessary
     *
     * @param newConfiguration      the new configuration
     * @param isCurrentConfigFromDb true if the current configuration is from the database
     * @param action                the action to perform after the parametric step (VISUALIZE or ADD TO CART)
     * @param endAction             called with the configuration when no parametric step is opened
     */
    fun applyOrOpenParametric(
        newConfiguration: Configuration,
        isCurrentConfigFromDb: Boolean,
        action: CatalogItem.CatalogItemAction,
        endAction: (Configuration) -> Unit
    ) {
        val isParametric: Boolean = newConfiguration.isParametric
        // A parametric configuration skips the parametric step only when usable parametric data is already at hand
        val openParametric: Boolean =
            if (isParametric && this.parametricInformation() != null && (!this.parametricState.data.isPostFurnitureData || isCurrentConfigFromDb)) false else isParametric
        if (openParametric) {
            val currentItem: CatalogItem? = this.currentItem
            // If there is no current item or no navigation, neither the step nor endAction runs.
            if (currentItem != null) {
                val navigation: NavigationFragmentFactory<CatalogItem>? = this.catalogData.navigation
                if (navigation != null) {
                    val pair = CatalogItem.ConfigurationPair(newConfiguration.furniture().id())
                    pair.configuration = newConfiguration
                    // Open the parametric step, which carries the action to perform afterwards
                    navigation.navigateTo(
                        CatalogItem(
                            CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                            currentItem.catalog,
                            currentItem.company,
                            null,
                            null,
                            pair,
                            null,
                            newConfiguration.furniture().parametricConfiguration(), action
                        )
                    )
                }
            }
        } else {
            // Non-parametric configurations always end here.
            endAction(newConfiguration)
        }
    }

    override fun updateFullscreenState(): Boolean {
        // Only DRAWER and FULLSCREEN report fullscreen; every registered fullscreen listener is
        // told before the value is returned.
        val fullscreen: Boolean = displayMode == CatalogController.DisplayMode.DRAWER
                || displayMode == CatalogController.DisplayMode.FULLSCREEN

        for (fullscreenListener in listeners.fullscreenListeners) {
            fullscreenListener.onFullscreenStateChanged(fullscreen)
        }
        return fullscreen
    }

    override fun parametricInformation(): ParametricInformation? {
        val data: CatalogControllerParametric.ParametricData = parametricState.data
        // Returns null unless at least one value was entered and the data is complete.
        if ((data.bigDecimals.isNotEmpty() || data.integers.isNotEmpty())
            && data.isComplete()
        ) {
            val completeData: CatalogControllerParametric.ParametricData = parametricState.data
            if (!completeData.isComplete()) {
                throw IllegalStateException("Parametric information is not sufficient to be exported")
            }
            // The type is required to pick the export form; a null type throws instead of
            // returning null.
            val parametricType: ParametricType = completeData.parametricType ?: throw IllegalArgumentException(
                "Unsupported parametric type for export : " + completeData.parametricType
            )
            // Switches on declaration order: the first ParametricType gives depth, height, width
            // and item count; the second adds item width; any later type throws.
            when (parametricType.ordinal) {
                0 -> {
                    // Values are stored as BigDecimal and narrowed to Float for export; a missing
                    // value fails at the !!.
                    val depth: Float =
                        completeData.getDimension(CatalogControllerParametric.ParametricData.BigDecimals.DEPTH)!!
                            .toFloat()
                    val height: Float =
                        completeData.getDimension(CatalogControllerParametric.ParametricData.BigDecimals.HEIGHT)!!
                            .toFloat()
                    val width: Float =
                        completeData.getDimension(CatalogControllerParametric.ParametricData.BigDecimals.WIDTH)!!
                            .toFloat()
                    val itemCount: Int =
                        completeData.getInteger(CatalogControllerParametric.ParametricData.Integers.ITEM_COUNT)!!

                    return ParametricInformation.optimumClassic(
                        depth, height, width, itemCount
                    )
                }
                1 -> {
                    val depth: Float =
                        completeData.getDimension(CatalogControllerParametric.ParametricData.BigDecimals.DEPTH)!!
                            .toFloat()
                    val height: Float =
                        completeData.getDimension(CatalogControllerParametric.ParametricData.BigDecimals.HEIGHT)!!
                            .toFloat()
                    val width: Float =
                        completeData.getDimension(CatalogControllerParametric.ParametricData.BigDecimals.WIDTH)!!
                            .toFloat()
                    val itemCount: Int =
                        completeData.getInteger(CatalogControllerParametric.ParametricData.Integers.ITEM_COUNT)!!
                    val itemWidth: Int =
                        completeData.getInteger(CatalogControllerParametric.ParametricData.Integers.ITEM_WIDTH)!!

                    return ParametricInformation.optimumOptissime(
                        depth,
                        height,
                        width,
                        itemCount,
                        itemWidth
                    )
                }
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            return null
        }
    }

    // For BaseNavigation.openSearch.
    override fun navigation(): NavigationFragmentFactory<CatalogItem>? = catalogData.navigation
}
