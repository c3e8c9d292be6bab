/*
 * Declares what a catalog screen offers its fragments. CatalogData carries the state that outlives
 * a fragment, and the display mode gates the back, search and see-all buttons. The open, add and
 * visualize calls carry the user's choices out to the screen. CatalogData builds each new search
 * from the catalog on top of its navigation stack. The parametric calls go through
 * getParametricController, which both the parametric property and ParametricCursor read, so every
 * step shares one ParametricData.
 */
package app.search.panel.catalog

import android.content.Context
import app.data.db.DataLayer
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.AlbumController
import app.search.panel.datasheet.DatasheetController
import app.navigation.NavigationFragmentFactory
import app.search.panel.SearchPanel
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import com.talrerel.quadenix.data.db.loaders.FurnitureFieldsFetcher

/**
 * The screen behind a catalog fragment: its navigation and search state, where it is shown, its
 * bottom buttons.
 */
interface CatalogController : SearchPanel<CatalogItem, CatalogController.CatalogButton> {

    /** Where the catalog is shown; decides its width, its toolbar and its back button. */
    enum class DisplayMode(val displayBackButton: Boolean) {
        VISUALIZATION(true),
        DRAWER(true),
        FULLSCREEN(true),
        /**
         * HOME is the only mode with no back button, and displaySearchButton and
         * displaySeeAllButton return false only for it.
         */
        HOME(false);

        /**
         * The search button is offered where the catalog has room for its panel: everywhere but
         * on the home screen, whose catalogs open the catalog activity to search.
         */
        fun displaySearchButton(context: Context, item: CatalogItem): Boolean = this != HOME

        /** "See all" lists a category's children in place, so not from the home screen either. */
        fun displaySeeAllButton(context: Context): Boolean = this != HOME
    }

    /**
     * The bottom buttons, used as the button type of the SearchPanel this interface extends.
     */
    enum class CatalogButton {
        BACK,
        SEARCH,
        SEE_ALL
    }

    /** The state kept across the catalog's fragments: navigation stack, search, full width. */
    class CatalogData : SearchPanel.SearchHolder<CatalogItem, CatalogButton, FurnitureSearch>() {
        /**
         * Null until the screen sets it. Until then createSearch gives a search with no fields,
         * and ParametricCursor's navigation calls through state() do nothing.
         */
        var navigation: NavigationFragmentFactory<CatalogItem>? = null

        /** In the 3D view, whether the catalog takes the whole width rather than its side panel. */
        var isFullscreenEnabled: Boolean = false

        // The fields come from the catalog on top of the navigation; before any navigation the
        // search has none.
        override fun createSearch(): FurnitureSearch =
            FurnitureSearch(navigation?.top()?.catalog?.let { catalog ->
                val loader = DataLayer.instance!!.furnitures()
                // The fields are looked up in the loader's cache under the catalog's id, with a
                // fetcher for that catalog handed along; DataLayer.instance must be set by then,
                // or the !! throws.
                loader.furnitureFieldsCache.getOrCreate(catalog.id, FurnitureFieldsFetcher(loader, catalog)).all()
            } ?: emptyList())

        // For DatasheetFragment.
        /** The datasheet's presenter, shared by the catalog's datasheet and its photo album. */
        val albumController: AlbumController = AlbumController()
    }

    val catalogData: CatalogData

    /**
     * Besides the back button, it makes hasToolbarBehavior true only for FULLSCREEN and DRAWER.
     */
    val displayMode: DisplayMode

    /** The multi-catalog screen holding this catalog, if any. */
    val multiCatalogController: MultiCatalogController?

    // The fragments read the same state through these calls.
    fun state(): CatalogData = catalogData

    /**
     * state(), displayMode() and multiController() return the same objects as their properties, so
     * fragments may use either form.
     */
    fun displayMode(): DisplayMode = displayMode

    fun multiController(): MultiCatalogController? = multiCatalogController

    val datasheetController: DatasheetController

    // What the catalog's fragments ask of their screen.
    fun isCatalogsForSearch(): Boolean

    fun exportServerCapture(capture: ServerCapture?)

    fun openCatalog(catalog: Catalog)

    fun openCategory(origin: CatalogItem, category: Category?)

    fun openFurnitureUrl(furniture: Furniture)

    fun showAllChildren(origin: CatalogItem)

    fun showSearchResults(origin: CatalogItem)

    /**
     * ParametricCursor passes true for isCurrentConfigFromDb once the parametric steps are done,
     * here and in addToCart.
     */
    fun visualizeFurniture(furniture: Furniture, isCurrentConfigFromDb: Boolean)

    fun addToCart(furniture: Furniture, isCurrentConfigFromDb: Boolean)

    fun addToBookmarks(furniture: Furniture?, index: Int)

    fun openDatasheet(furniture: Furniture, index: Int)

    fun onConfigurationSelected(configuration: Configuration, isCurrentConfigFromDb: Boolean)

    /**
     * ParametricCursor.selection reads this controller's data on every access, so it must keep
     * returning the same data object for values to persist between steps.
     */
    fun getParametricController(): CatalogControllerParametric

    /** Tells the fullscreen listeners whether the catalog takes the whole screen; returns it. */
    fun updateFullscreenState(): Boolean

    /** The parametric values entered, once complete; null while dimensions are still to ask. */
    fun parametricInformation(): ParametricInformation?

    /** Whether the catalog sets the toolbar (back arrow or drawer toggle) of its activity. */
    fun hasToolbarBehavior(): Boolean = displayMode == DisplayMode.FULLSCREEN || displayMode == DisplayMode.DRAWER

    // For CatalogParametricDimensionsFragment.
    /** [getParametricController] under the property name the parametric screens use. */
    val parametric: CatalogControllerParametric get() = getParametricController()

    // For the parametric fragments (CatalogParametricBaseFragment and its steps).
    /** The parametric steps' values and what follows each step. */
    val cursor: ParametricCursor get() = ParametricCursor(this)

    /**
     * Each call builds a new cursor holding only this controller, so cursors are interchangeable
     * and keep no values of their own.
     */
    fun parametric(): ParametricCursor = cursor

    // For DatasheetFragment.
    fun albumController(): AlbumController = catalogData.albumController

    /**
     * Called by the datasheet once its configuration is written into its item, before the
     * datasheet's tabs load. What the screen should start there is not told by any other line;
     * the catalog screens start nothing.
     */
    fun startLoading() {}
}
