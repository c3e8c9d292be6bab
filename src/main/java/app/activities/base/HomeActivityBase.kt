/*
 * Base for the home activities. On create it sets up the home fragment, the toolbar menus and the
 * store update check. While the instance is built, its init block registers the three home
 * destinations' controllers in ScreenHost's shared factory map, and getVisibleScreens lists those
 * same three. findScreen later resolves HOME to the slides view that openHome empties. The update
 * check runs from onCreate to onDestroy, and each resume records the home screen and runs the bug
 * report check with onError as its callback.
 */
package app.activities.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.analytics.AnalyticsManager
import app.search.panel.HomeSlidesView
import app.search.panel.ScreenHost
import app.support.BugReportHelper
import app.update.AppUpdateController
import app.update.StoreUpdater
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.HomeActivityLandscape
import com.talrerel.quadenix.android.activities.HomeActivityPortrait
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import app.navigation.items.NavigationItem

abstract class HomeActivityBase : BaseActivity() {
    // The store's update check, looked for while the home is up.
    private val updater: AppUpdateController = StoreUpdater()

    override fun openHome() {
        // findScreen must return a HomeSlidesView for HOME, or the cast throws ClassCastException.
        val screen = findScreen(ScreenHost.Destination.HOME)
        (screen as HomeSlidesView).showEmpty()
    }

    override fun getVisibleScreens(): MutableList<ScreenHost.Destination> {
        // Extends the base class's list in place, so the base must return a list that supports
        // add; the three home destinations follow the base's entries.
        val list = super.getVisibleScreens() as MutableList<ScreenHost.Destination>
        list.add(ScreenHost.Destination.HOME)
        list.add(ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY)
        list.add(ScreenHost.Destination.CATALOG_IN_HOME_SECONDARY)
        return list
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        title = ""
        val backText = zzds.a0(this, R.string.back)
        val manager = toolbarManager
        if (manager != null) {
            manager.setNavigationTitle(backText, manager.homeIcon)
        }
        // After a configuration change the fragment manager restores the tagged HomeFragment
        // itself, so one is added only when none is found under the tag.
        if (supportFragmentManager.findFragmentByTag("HomeFragmentTag") == null) {
            super.addFragment(HomeFragment(), "HomeFragmentTag")
        }
        if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
            inflateToolbarMenu(R.menu.home_help)
        }
        // The video menu needs both the resource flag and a video that VideoPlayer finds; if
        // either is missing, only the help menu is inflated, and only when help is enabled.
        if (resources.getBoolean(R.bool.video_link_in_toolbar) && VideoPlayer.findVideo(this) != null) {
            inflateToolbarMenu(R.menu.home_video)
        }
        updater.startUpdate(this)
    }

    override fun onDestroy() {
        // Ends the update check that onCreate started, before the base class tears the activity
        // down.
        updater.stopUpdate()
        super.onDestroy()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        var handled = true
        // Help and video items both open help, under different screen ids: menu_open_video shows
        // HOME_SCREEN_VIDEO_ID and returns true, while any other id returns whatever the base
        // class decides.
        when (itemId) {
            R.id.menu_open_help -> showHelp("HOME_SCREEN_CATALOG_ID")
            R.id.menu_open_video -> showHelp("HOME_SCREEN_VIDEO_ID")
            else -> handled = super.onMenuItemClick(item)
        }
        return handled
    }

    public override fun onResume() {
        super.onResume()
        AnalyticsManager.trackScreen(AnalyticsManager.ScreenName.HOME)
        BugReportHelper.sendErrorReport(errorScope, ::onError, null, this)
    }

    override fun onStart() {
        setNavigation(NavigationItem.of(NavigationItem.Kind.HOME))
        super.onStart()
    }

    companion object {
        /**
         * Used by DrawerItemAction's type 8; per the is_tablet flag, tablets get the landscape
         * class and other devices the portrait one.
         */
        @JvmStatic
        fun homeIntent(activity: Activity): Intent {
            val activityClass = if (activity.resources.getBoolean(R.bool.is_tablet)) HomeActivityLandscape::class.java else HomeActivityPortrait::class.java
            return Intent(activity, activityClass)
        }
    }

    // For HomeController: the home screen's controller is made by ScreenHost's registry; the home
    // activity registers it before onCreate looks its screens up.
    init {
        // The map is shared across instances, so each new home activity writes the same three keys
        // again; every call of a lambda builds a new controller for the destination it receives.
        ScreenHost.factories[ScreenHost.Destination.HOME] = { destination -> app.cart.controller.HomeController(destination) }
        ScreenHost.factories[ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY] = { destination -> app.cart.controller.CatalogParametricController(destination) }
        ScreenHost.factories[ScreenHost.Destination.CATALOG_IN_HOME_SECONDARY] = { destination -> app.cart.controller.CatalogParametricController(destination) }
    }
    // For onResume's bug report check.
    /** Reports an error of the home's checks as the screens report theirs (shown when displayed). */
    fun onError(config: app.crash.report.CrashReporter.ReportConfig) = app.support.reportScreenError(this, config)
}
