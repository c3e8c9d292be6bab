package app.search.panel.catalog

import app.data.db.DataLayer
import app.navigation.NavigationFragmentFactory
import app.search.panel.SearchPanel
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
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
        HOME(false)
    }

    enum class CatalogButton {
        BACK,
        SEARCH,
        SEE_ALL
    }

    /** The state kept across the catalog's fragments: navigation stack, search, full width. */
    class CatalogData : SearchPanel.SearchHolder<CatalogItem, CatalogButton, FurnitureSearch>() {
        var navigation: NavigationFragmentFactory<CatalogItem>? = null

        /** In the 3D view, whether the catalog takes the whole width rather than its side panel. */
        var isFullscreenEnabled: Boolean = false

        // The fields come from the catalog on top of the navigation; before any navigation the
        // search has none.
        override fun createSearch(): FurnitureSearch =
            FurnitureSearch(navigation?.top()?.catalog?.let { catalog ->
                val loader = DataLayer.instance!!.furnitures()
                loader.furnitureFieldsCache.getOrCreate(catalog.id, FurnitureFieldsFetcher(loader, catalog)).all()
            } ?: emptyList())
    }

    val catalogData: CatalogData

    val displayMode: DisplayMode

    /** The multi-catalog screen holding this catalog, if any. */
    val multiCatalogController: MultiCatalogController?

    // The fragments read the same state through these calls.
    fun state(): CatalogData = catalogData

    fun displayMode(): DisplayMode = displayMode

    fun multiController(): MultiCatalogController? = multiCatalogController

    /** Whether the catalog sets the toolbar (back arrow or drawer toggle) of its activity. */
    fun hasToolbarBehavior(): Boolean = displayMode == DisplayMode.FULLSCREEN || displayMode == DisplayMode.DRAWER
}
