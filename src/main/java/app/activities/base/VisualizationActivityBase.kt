/*
 * Base for the full-screen 3D configurator activities. It keeps the system bars hidden, adds the
 * main visualization fragment on a fresh start and ties the VISUALIZATION screen's resume and
 * pause to the activity's onResume and onStop. While an instance is built, its init block fills
 * ScreenHost's shared factory map with controllers for the 3D screen, the catalogs over it, the
 * choosers, settings, projects and sender. getVisibleScreens lists the destinations this activity
 * shows, some only when ModelConfiguration enables them. As VisualizationHost, it keeps the
 * toolbox flag and the top banner that the main fragment reports.
 */
package app.activities.base

import android.os.Bundle
import android.view.MenuItem
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import app.search.panel.FragmentView
import app.search.panel.ScreenHost

abstract class VisualizationActivityBase : BaseActivity(), AndroidFragmentApplication.Callbacks,
    com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationHost {
    /**
     * Sets a fixed system UI visibility value on the decor view. onCreate, the visibility listener
     * and window focus gain each call it, and hideSystemUiFrom exposes it statically.
     */
    fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = 5894
    }

    override fun getVisibleScreens(): MutableList<ScreenHost.Destination> {
        // Appends to the base's list in place, so that list must support add. Bookmarks, the two
        // datasheet destinations and ALBUM depend on ModelConfiguration flags. For example, with
        // bookmarks off, datasheet on and album off, the base entries are followed by
        // CATALOG_IN_VISUALIZATION, then COLLECTION_IN_VISUALIZATION, then the two datasheet
        // destinations, then CATALOG_REPLACEMENT_IN_VISUALIZATION.
        val list = super.getVisibleScreens() as MutableList<ScreenHost.Destination>
        val bookmarksVersionEntry = DataLayer.instance!!.get(DataLayer.DataType.VERSION)
        val bookmarksVersion = bookmarksVersionEntry as VersionCache
        if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
            list.add(ScreenHost.Destination.BOOKMARKS_IN_VISUALIZATION)
        }
        list.add(ScreenHost.Destination.CATALOG_IN_VISUALIZATION)
        list.add(ScreenHost.Destination.COLLECTION_IN_VISUALIZATION)
        val datasheetVersionEntry = DataLayer.instance!!.get(DataLayer.DataType.VERSION)
        val datasheetVersion = datasheetVersionEntry as VersionCache
        if (ModelConfiguration.isConfiguratorDatasheetEnabled) {
            list.add(ScreenHost.Destination.CATALOG_DATASHEET_IN_VISUALIZATION)
            list.add(ScreenHost.Destination.DATASHEET_IN_VISUALIZATION)
        }
        if (ModelConfiguration.isConfiguratorAlbumEnabled) {
            list.add(ScreenHost.Destination.ALBUM)
        }
        list.add(ScreenHost.Destination.CATALOG_REPLACEMENT_IN_VISUALIZATION)
        list.add(ScreenHost.Destination.DATASHEET_IN_ACTIVITY)
        list.add(ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION)
        list.add(ScreenHost.Destination.MULTI_CATALOG_IN_VISUALIZATION)
        list.add(ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION)
        list.add(ScreenHost.Destination.PROJECTS_IN_ACTIVITY)
        // The four chooser destinations are the chooser classes' chooserType values, the same keys
        // the init block registers ChooserControllerImpl under.
        list.add(ChooserNavigationAccessories.chooserType)
        list.add(ChooserNavigationShades.chooserType)
        list.add(ChooserNavigationTargets.chooserType)
        list.add(ChooserNavigationThemes.chooserType)
        list.add(ScreenHost.Destination.RECAP_CART)
        list.add(ScreenHost.Destination.RECAP_ONLY)
        list.add(ScreenHost.Destination.RECAP_PROJECT)
        list.add(ScreenHost.Destination.RECAP_SEND)
        list.add(ScreenHost.Destination.SENDER_IN_ACTIVITY)
        list.add(ScreenHost.Destination.SETTINGS_IN_VISUALIZATION)
        list.add(ScreenHost.Destination.VISUALIZATION)
        return list
    }

    override fun exit() {
        // findScreen must return a FragmentView for VISUALIZATION, or the cast throws
        // ClassCastException; exit is delegated to that screen.
        val screen = findScreen(ScreenHost.Destination.VISUALIZATION)
        (screen as FragmentView).exit()
    }

    public override fun onCreate(bundle: Bundle?) {
        hideSystemUi()
        super.onCreate(bundle)
        val window = window
        // Reapplies the fixed flags whenever the system reports a visibility change.
        window.decorView.setOnSystemUiVisibilityChangeListener { hideSystemUi() }
        // On restore the fragment manager recreates the main fragment itself, so it is added only
        // on a fresh start, when the bundle is null.
        if (bundle == null) {
            super.addFragment(VisualizationMainFragment(), "MainVisualizationFragmentTag")
        }
        // The extra window flag is set only in the screenshot generator configuration.
        if (ModelConfiguration.isScreenshotGenerator) {
            window.addFlags(128)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val handled: Boolean
        // Only the help item is handled here: it shows CONFIGURATOR_SCREEN_ID help and returns
        // true, and every other item goes to the base class.
        if (item.itemId != R.id.menu_open_help) {
            handled = super.onMenuItemClick(item)
        } else {
            showHelp("CONFIGURATOR_SCREEN_ID")
            handled = true
        }
        return handled
    }

    // Whether the 3D screen was resumed and not yet paused by onStop.
    private var isVisualizationResumed = false

    // The 3D screen follows the activity: the configurator stops with it, as it starts with it.
    override fun onResume() {
        super.onResume()
        // The flag keeps the screen's onResume and onPause paired. A pause and resume without
        // onStop leaves the flag true, so the screen is not resumed a second time; after onStop,
        // the next onResume resumes it again.
        if (!isVisualizationResumed) {
            isVisualizationResumed = true
            (findScreen(ScreenHost.Destination.VISUALIZATION) as FragmentView).onResume()
        }
    }

    override fun onStop() {
        // Pauses the screen before the base onStop runs, and clears the flag so the next onResume
        // resumes it.
        if (isVisualizationResumed) {
            isVisualizationResumed = false
            (findScreen(ScreenHost.Destination.VISUALIZATION) as FragmentView).onPause()
        }
        super.onStop()
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    /**
     * ToolbarClickListener checks this before opening the drawer, so the toolbar icon never opens
     * it here unless a subclass overrides this.
     */
    public override fun isDrawerDisabled(): Boolean {
        return true
    }

    override fun isFullScreenMode(): Boolean {
        return true
    }

    companion object {
        /**
         * Static for Java callers; it only forwards to the instance's hideSystemUi.
         */
        @JvmStatic
        fun hideSystemUiFrom(activity: VisualizationActivityBase) {
            activity.hideSystemUi()
        }
    }

    // For ConfiguratorDelegate.kt (its onPause).
    /**
     * Whether the 3D view renders frames continuously; off while the activity pauses, so the
     * engine draws only when asked.
     */
    var isRenderingEnabled: Boolean = true
        set(value) {
            // The value is stored even while Gdx.graphics is null, in which case the safe call
            // leaves the engine untouched.
            field = value
            com.badlogic.gdx.Gdx.graphics?.isContinuousRendering = value
        }

    // The visualization's screens are made by ScreenHost's registry, registered before onCreate
    // looks them up: the 3D screen, and the catalogs opened over it (to add or replace furniture).
    init {
        // Each new instance rewrites these keys in the shared map; every factory lambda builds a
        // new controller for the destination it is given.
        ScreenHost.factories[ScreenHost.Destination.VISUALIZATION] = { destination -> app.cart.controller.MainScreenFragment(destination) }
        for (destination in listOf(
            ScreenHost.Destination.MULTI_CATALOG_IN_VISUALIZATION,
            ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
            ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
        )) {
            ScreenHost.factories[destination] = { app.cart.controller.MultiCatalogController(it) }
        }
        // The catalogs over the 3D view: the multi-catalogs' tabs.
        for (destination in listOf(
            ScreenHost.Destination.CATALOG_IN_VISUALIZATION,
            ScreenHost.Destination.COLLECTION_IN_VISUALIZATION,
            ScreenHost.Destination.BOOKMARKS_IN_VISUALIZATION,
            ScreenHost.Destination.CATALOG_DATASHEET_IN_VISUALIZATION,
            ScreenHost.Destination.CATALOG_REPLACEMENT_IN_VISUALIZATION,
        )) {
            ScreenHost.factories[destination] = { app.cart.controller.CatalogParametricController(it) }
        }
        for (destination in listOf(
            ChooserNavigationAccessories.chooserType,
            ChooserNavigationShades.chooserType,
            ChooserNavigationTargets.chooserType,
            ChooserNavigationThemes.chooserType,
        )) {
            ScreenHost.factories[destination] = { app.cart.controller.ChooserControllerImpl(it) }
        }
        ScreenHost.factories[ScreenHost.Destination.SETTINGS_IN_VISUALIZATION] = { destination -> app.cart.controller.SettingsController(destination) }
        // The album tool's screen (ToolAlbum, ToolAlbumFullscreen).
        app.search.panel.PhotoGallery.register()
        // The recap tool's screens (ToolRecap).
        app.cart.recap.RecapScreen.register()
        // The projects the project menu (ToolProjectMenu) works on.
        ScreenHost.factories[ScreenHost.Destination.PROJECTS_IN_ACTIVITY] = { destination -> app.cart.controller.ProjectController(destination) }
        // The sender the recap's send buttons use.
        ScreenHost.factories[ScreenHost.Destination.SENDER_IN_ACTIVITY] = { destination -> app.cart.ui.quote.SenderController(destination) }
    }

    // For VisualizationMainFragment (VisualizationHost): the toolbox button and top banner the
    // screen lays out in this activity.
    /** Whether the screen asked the toolbox button hidden (it is while no toolbox can open). */
    var isToolboxHidden: Boolean = false
        private set

    /** The screen's top banner, while its views exist. */
    var topBanner: com.talrerel.quadenix.android.activities.fragments.visualization.TopBanner? = null
        private set

    /**
     * The only writer of isToolboxHidden, whose setter is private.
     */
    override fun setToolboxHidden(hidden: Boolean) {
        isToolboxHidden = hidden
    }

    override fun attachTopBanner(banner: com.talrerel.quadenix.android.activities.fragments.visualization.TopBanner) {
        topBanner = banner
    }

    /**
     * Clears the banner whatever views are passed; attachTopBanner sets it again.
     */
    override fun detachViews(views: com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews) {
        topBanner = null
    }
}
