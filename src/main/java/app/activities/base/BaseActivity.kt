/*
 * Base activity that builds the shared window. onCreate sets the layout, makes a ToolbarManager
 * (with its drawer toggle) and a DrawerManager, and records which destinations the activity hosts.
 * findScreen makes the screens for those destinations lazily from ScreenHost.factories and keeps
 * them for the activity's life; onStart binds them before the fragments start, and onStop unbinds
 * them. The back key is offered in turn to the drawer, the shown fragments, the screens'
 * navigation and their leave prompts, and only then to the default. Listeners, kept in priority
 * order, receive help and refresh requests. A drawer pick runs only after the drawer has closed.
 */
package app.activities.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.lib.core.shared.logic.tasks.Subscriptions
import app.navigation.items.NavigationItem
import app.search.panel.ScreenHost
import com.google.android.material.navigation.NavigationView
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks
import com.talrerel.quadenix.android.interfaces.activity.ActivityListener
import com.talrerel.quadenix.android.optimumvariance.R
import permission.PermissionHelper
import java.util.TreeSet

/**
 * Base of every screen of the app: a toolbar, a drawer, a content frame that fragments are added
 * to, and the screens ([ScreenHost]) of the destinations the activity shows, which its fragments
 * find through [findScreen].
 */
abstract class BaseActivity : AppCompatActivity(), ActivityCallbacks, Toolbar.OnMenuItemClickListener {

    /** The toolbar and its navigation icon; null before onCreate. */
    var toolbarManager: ToolbarManager? = null
        private set

    /** The drawer and its entries; null before onCreate. */
    var drawerManager: DrawerManager? = null
        private set

    /** The drawer entry this activity stands for, shown as checked when the activity starts. */
    var navigationItem: NavigationItem? = null

    // Ordered by priority, the highest first (see ActivityListener.compareTo).
    private val listeners = TreeSet<ActivityListener>()
    /**
     * Only grows, even when listeners are removed, so each priority it hands out is higher than
     * all earlier ones.
     */
    private var lastListenerPriority = 0
    /**
     * One screen per destination, kept across stop and start (only unbound in onStop) until the
     * activity is gone.
     */
    private val screens = HashMap<ScreenHost.Destination, ScreenHost>()
    /**
     * Empty until onCreate, so findScreen returns null for every destination before then.
     */
    private var hostedDestinations: List<ScreenHost.Destination> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        toolbar.setOnMenuItemClickListener(this)
        toolbarManager = ToolbarManager(this, toolbar, DrawerToggleHolder(this, drawerLayout, toolbar))
        // The toolbar is set up first, then the drawer. DrawerManager calls createDrawerActions in
        // its constructor, before drawerManager is assigned, so overrides must use the manager
        // they are passed.
        drawerManager = DrawerManager(this, DrawerHolder(drawerLayout, findViewById(R.id.drawer_navigation)))
        // Locked closed, the drawer cannot be swiped open either, and setDrawerOpen refuses to
        // open it as well.
        if (isDrawerDisabled()) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Full-screen activities (the 3D view) keep their whole window for their content.
        if (isFullScreenMode()) toolbar.visibility = View.GONE
        // Visible screens come first, then settings sections; a destination in neither list never
        // gets a screen.
        hostedDestinations = getVisibleScreens() + getSettingsSections()
    }

    override fun onStart() {
        // Checks the activity's own drawer entry on every start; without a navigationItem, nothing
        // changes.
        drawerManager?.showCurrent(navigationItem)
        // Makes every hosted screen not made yet, so the loop below binds all of them.
        // Destinations with no registered factory stay without a screen.
        for (destination in hostedDestinations) findScreen(destination)
        // The screens are bound before the fragments attach (in super.onStart), as those ask them.
        for (screen in screens.values) screen.bind2(this)
        super.onStart()
        // Told after super.onStart, once the fragments have started.
        for (screen in screens.values) screen.onActivityStarted()
    }

    override fun onStop() {
        // Screens are unbound before super.onStop, stay in the map, and are bound again by the
        // next onStart.
        for (screen in screens.values) screen.unbind()
        super.onStop()
    }

    // The screens' permission requests (PermissionHelper's codes) go on with what they asked for.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // When PermissionHelper returns false, the result gets the framework's default handling
        // instead.
        if (!PermissionHelper.handlePermissionResult(this, requestCode, grantResults, null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onBackPressed() {
        val drawer = drawerManager
        // An open drawer is closed first, and nothing else sees this press.
        if (drawer != null && drawer.drawerHolder.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawer.setDrawerOpen(false)
        } else if (backHandled(supportFragmentManager)) {
            // A shown fragment took it (the datasheet closing its album).
        } else if (screens.values.any { (it as? app.cart.controller.BaseNavigation<*, *>)?.goBack() == true }) {
            // A screen went back on its navigation (the catalog to its previous step).
        } else if (screens.values.any { (it as? app.search.panel.FragmentView)?.canGoBack() == false }) {
            // A screen raised a prompt before the user leaves (the configurator's project and rating dialogs).
        } else {
            // Reached only when no drawer, fragment or screen took the key. Each any stops at the
            // first screen that answers, and the screens are met in the map's unspecified order.
            super.onBackPressed()
        }
    }

    /** Whether a shown fragment under [manager], the innermost first, took the back key. */
    private fun backHandled(manager: androidx.fragment.app.FragmentManager): Boolean = manager.fragments.any {
        // Depth first: a visible fragment's children are asked before the fragment itself, and
        // hidden fragments are skipped along with their children.
        it.isVisible && (backHandled(it.childFragmentManager) ||
            (it as? com.talrerel.quadenix.android.activities.fragments.BaseFragment<*>)?.onBackPressed() == true)
    }

    // SCREENS ////////////////////////////////////////////////////////////////////////////////////

    /** The destinations whose screens this activity hosts; subclasses add theirs to this list. */
    open fun getVisibleScreens(): MutableList<ScreenHost.Destination> = ArrayList()

    /** The settings sections this activity hosts as screens; subclasses add theirs. */
    open fun getSettingsSections(): MutableList<ScreenHost.Destination> = ArrayList()

    /**
     * The screen of [destination], made on first use from its registered factory; null when this
     * activity does not host the destination or no screen class is registered for it.
     */
    override fun findScreen(destination: ScreenHost.Destination): Any? {
        // A screen made before is returned, the same instance every time.
        screens[destination]?.let { return it }
        // For a destination not hosted here, or a call before onCreate, no screen is made.
        if (destination !in hostedDestinations) return null
        // With no factory registered for the destination, the result is null and nothing is
        // stored, so a later call tries again.
        val screen = ScreenHost.factories[destination]?.invoke(destination) ?: return null
        screens[destination] = screen
        // A screen made while the activity runs is bound at once, as onStart binds the others.
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) screen.bind2(this)
        return screen
    }

    // FRAGMENTS AND LISTENERS ////////////////////////////////////////////////////////////////////

    /** Adds [fragment] to the content frame under [tag]. */
    fun addFragment(fragment: Fragment, tag: String) {
        // commit() runs the transaction later on the main thread, so the fragment cannot be found
        // by its tag right away. It throws if the activity's state has already been saved.
        supportFragmentManager.beginTransaction().add(R.id.content_frame, fragment, tag).commit()
    }

    /** The view that full-window overlays (the screenshot screen) are added to. */
    fun overlayContainer(): ViewGroup = findViewById(R.id.overlay_container)

    /**
     * Counts only the activity's own back stack, not those of child fragment managers.
     */
    fun hasBackStack(): Boolean = supportFragmentManager.backStackEntryCount > 0

    override fun addListener(listener: ActivityListener) {
        // The TreeSet does not add a listener that compares equal to one it already holds.
        // nextListenerPriority gives each caller a priority above every one held.
        listeners.add(listener)
    }

    override fun removeListener(listener: ActivityListener) {
        listeners.remove(listener)
    }

    override fun nextListenerPriority(): Int {
        // Example: with priorities 3 and 7 held and 4 handed out last, the result is max(4, 7) + 1
        // = 8. With every listener removed, the next is max(8, 0) + 1 = 9.
        lastListenerPriority = maxOf(lastListenerPriority, listeners.maxOfOrNull { it.priority } ?: 0) + 1
        return lastListenerPriority
    }

    /**
     * Shows the help of [feature]: the listeners are asked in priority order, and the first that
     * has a help for it shows it.
     */
    fun showHelp(feature: String) {
        // Iterates a copy, so a listener may add or remove listeners while handling. With no
        // listener, or none that has the help, nothing is shown.
        for (listener in listeners.toList()) {
            if (listener.showHelp(feature)) return
        }
    }

    // TOOLBAR AND DRAWER /////////////////////////////////////////////////////////////////////////

    /** Adds the items of [menuRes] to the toolbar. */
    fun inflateToolbarMenu(@MenuRes menuRes: Int) {
        // Before onCreate there is no toolbar manager, and the call does nothing.
        toolbarManager?.toolbar?.inflateMenu(menuRes)
    }

    /**
     * Consumes no toolbar item click; subclasses override this to handle their own items.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = false

    override fun setTitle(title: CharSequence?) {
        // Sets both the window's title and the toolbar's own title view.
        super.setTitle(title)
        toolbarManager?.setTitle(title)
    }

    override fun setDrawerTitle(title: CharSequence?) {
        drawerManager?.setTitle(title)
    }

    override fun applyNormalBehavior(behavior: ToolbarBehavior) {
        toolbarManager?.applyBehavior(behavior)
    }

    override fun applyDrawerBehavior(behavior: ToolbarBehavior) {
        drawerManager?.applyBehavior(behavior)
    }

    /** Sets the drawer entry of this activity. */
    fun setNavigation(item: NavigationItem) {
        navigationItem = item
    }

    /** Activities that return true never open the drawer (the 3D view). */
    open fun isDrawerDisabled(): Boolean = false

    /** Activities that return true show no toolbar. */
    open fun isFullScreenMode(): Boolean = false

    /**
     * Goes to the home screen. The home activity shows its home panel; every other activity brings
     * the home to the front (the drawer's home entry), however many screens stand over it.
     */
    open fun openHome() {
        // Nothing happens before onCreate, when no drawer manager exists.
        drawerManager?.let { DrawerItemAction(8, it).invoke() }
    }

    /** Leaves the activity. */
    open fun exit() {
        finish()
    }

    /** The entries of the drawer menu: what each item opens. Subclasses may add theirs. */
    protected open fun createDrawerActions(manager: DrawerManager): MutableMap<Int, () -> Unit> =
        // Each entry's navigation is DrawerItemAction's, chosen by its type code.
        hashMapOf(
            R.id.drawer_home to DrawerItemAction(0, manager),
            R.id.drawer_catalog to DrawerItemAction(1, manager),
            R.id.drawer_settings to DrawerItemAction(2, manager),
            R.id.drawer_website to DrawerItemAction(4, manager),
            R.id.drawer_bookmarks to DrawerItemAction(5, manager),
            R.id.drawer_cart to DrawerItemAction(7, manager),
            R.id.drawer_projects to DrawerItemAction(9, manager)
        )

    /** The drawer toggle of the toolbar. */
    class DrawerToggleHolder(activity: BaseActivity, drawerLayout: DrawerLayout, toolbar: Toolbar) {
        val drawerToggle = ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)

        init {
            // Registered as a drawer listener so its icon follows the drawer's slide; syncState
            // then sets the icon for the drawer's current state.
            drawerLayout.addDrawerListener(drawerToggle)
            drawerToggle.syncState()
        }
    }

    /** The activity's toolbar: its title and its navigation icon (drawer or back). */
    class ToolbarManager(val activity: BaseActivity, val toolbar: Toolbar, val toggleHolder: DrawerToggleHolder) {
        private val titleView: TextView = toolbar.findViewById(R.id.toolbar_title)

        /** The drawer icon, for a screen that shows the drawer. */
        val homeIcon: Drawable
            get() = toggleHolder.drawerToggle.drawerArrowDrawable

        init {
            // The toggle calls this listener while its drawer indicator is off (back mode).
            toggleHolder.drawerToggle.toolbarNavigationClickListener = ToolbarClickListener(0, this)
            toolbar.setNavigationOnClickListener(ToolbarClickListener(0, this))
            // Tapping the title goes through the same listener class as the navigation icon.
            titleView.setOnClickListener(ToolbarClickListener(1, this))
        }

        fun setTitle(title: CharSequence?) {
            titleView.text = title
        }

        /** Sets the navigation icon and the text read for it. */
        fun setNavigationTitle(title: CharSequence?, icon: Drawable?) {
            toolbar.navigationContentDescription = title
            toolbar.navigationIcon = icon
        }

        fun applyBehavior(behavior: ToolbarBehavior) {
            // DRAWER shows the drawer icon only where the drawer is allowed: an activity whose
            // isDrawerDisabled is true gets the indicator off even when DRAWER is asked.
            val drawer = behavior == ToolbarBehavior.DRAWER && !activity.isDrawerDisabled()
            toggleHolder.drawerToggle.isDrawerIndicatorEnabled = drawer
            // Setting the indicator resets the toolbar's listener; the icon keeps going through
            // ToolbarClickListener.
            toolbar.setNavigationOnClickListener(ToolbarClickListener(0, this))
            // Redraws the navigation icon for the indicator state just set.
            toggleHolder.drawerToggle.syncState()
        }
    }

    /** The drawer's layout and its menu. */
    class DrawerHolder(val drawerLayout: DrawerLayout, val navigationView: NavigationView)

    /**
     * The drawer: its menu entries, the one shown as current, and the entry to run once the drawer
     * has closed (so the drawer does not stutter while the next screen starts).
     */
    class DrawerManager(val activity: BaseActivity, val drawerHolder: DrawerHolder) {
        /**
         * Filled by the activity's override while this manager is still being constructed. The
         * actions therefore receive this manager as a parameter rather than through drawerManager,
         * which is still null then.
         */
        private val actions: MutableMap<Int, () -> Unit> = activity.createDrawerActions(this)
        private var pendingAction: (() -> Unit)? = null
        private val titleView: TextView = drawerHolder.navigationView.getHeaderView(0).findViewById(R.id.drawer_title)

        init {
            drawerHolder.navigationView.setNavigationItemSelectedListener { item ->
                pendingAction = actions[item.itemId]
                setDrawerOpen(false)
                // Returning true marks the tapped entry as the checked one.
                true
            }
            drawerHolder.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerClosed(drawerView: View) {
                    // Runs once the close finishes; closing the drawer without a pick runs
                    // nothing.
                    onItemSelected()
                }
            })
        }

        /** Runs the entry chosen while the drawer was open, if any. */
        fun onItemSelected() {
            val action = pendingAction
            // Cleared before running, so an action that closes the drawer again is not run a
            // second time.
            pendingAction = null
            action?.invoke()
        }

        fun onHomeClicked() {
            activity.openHome()
        }

        /** Opens or closes the drawer; a drawer-less activity never opens it. */
        fun setDrawerOpen(open: Boolean) {
            // Opening is refused for a drawer-disabled activity, while closing always goes
            // through.
            if (open && !activity.isDrawerDisabled()) {
                drawerHolder.drawerLayout.openDrawer(GravityCompat.START)
            } else if (!open) {
                drawerHolder.drawerLayout.closeDrawer(GravityCompat.START)
            }
        }

        /** Runs the drawer entry of [kind], if the activity offers it. */
        fun openSection(kind: NavigationItem.Kind) {
            // A kind whose menu id has no action does nothing.
            actions[menuId(kind)]?.invoke()
        }

        /** Checks the menu entry of [item] (the activity's own). */
        fun showCurrent(item: NavigationItem?) {
            // A null item leaves the checked entry as it is.
            drawerHolder.navigationView.setCheckedItem(menuId(item?.kind ?: return))
        }

        private fun menuId(kind: NavigationItem.Kind): Int {
            // The when is an expression over every Kind, so a new Kind does not compile until it
            // is given a menu id here.
            return when (kind) {
                NavigationItem.Kind.HOME -> R.id.drawer_home
                NavigationItem.Kind.CATALOG -> R.id.drawer_catalog
                NavigationItem.Kind.BOOKMARKS -> R.id.drawer_bookmarks
                NavigationItem.Kind.PROJECTS -> R.id.drawer_projects
                NavigationItem.Kind.CART -> R.id.drawer_cart
                NavigationItem.Kind.SETTINGS -> R.id.drawer_settings
                NavigationItem.Kind.WEB_LINK -> R.id.drawer_website
            }
        }

        fun setTitle(title: CharSequence?) {
            titleView.text = title
        }

        /** The drawer shows no navigation icon of its own; its fragments' back goes to the activity. */
        fun applyBehavior(behavior: ToolbarBehavior) {
            // With BACK, a tap on the drawer title acts as the back key; any other behavior
            // removes the listener.
            titleView.setOnClickListener(if (behavior == ToolbarBehavior.BACK) View.OnClickListener { activity.onBackPressed() } else null)
        }
    }

    // For the catalog screen (CatalogParametricController) and its error consumer.
    /** Reports [config] as the screens do: logged, and shown to the user when DISPLAYED. */
    fun reportError(config: app.crash.report.CrashReporter.ReportConfig) = app.support.reportScreenError(this, config)

    /** Shows the mapped error [error] to the user: its text, else the error's own message. */
    fun showError(error: app.main.client.shared.base.errors.ErrorReport.ErrorInfo) {
        // Falls back from the report's text to the throwable's message, then to its toString (the
        // class name when the message is null). With none of these, nothing is shown.
        val text = error.message ?: error.throwable?.let { it.message ?: it.toString() } ?: return
        android.widget.Toast.makeText(this, text, android.widget.Toast.LENGTH_LONG).show()
    }

    /** Whether the activity is finishing or gone, so that nothing new is opened from it. */
    fun isActivityGone(): Boolean = isFinishing || isDestroyed

    /** The screen of [destination] this activity hosts (see [findScreen]). */
    fun getController(destination: ScreenHost.Destination): Any? = findScreen(destination)

    /** Opens the drawer section [section] as its drawer entry does; nothing when it has none. */
    fun openSection(section: NavigationItem.Kind) {
        drawerManager?.openSection(section)
    }

    /** Jobs the screen runs for its error reports (the home's bug report check); disposed with it. */
    val errorScope = Subscriptions()

    override fun onDestroy() {
        errorScope.clear()
        super.onDestroy()
    }

    // For DatasheetFragment.
    /**
     * The toolbar's height, so that content drawn under it can start below it: the laid-out
     * height, or the theme's action bar size before the first layout.
     */
    override fun scrollOffset(): Int = actionBarHeight()

    fun actionBarHeight(): Int {
        val height = findViewById<Toolbar>(R.id.toolbar)?.height ?: 0
        if (height > 0) return height
        val value = android.util.TypedValue()
        // Before the first layout the height is 0, so the theme's actionBarSize is converted to
        // pixels: 56dp at density 3 gives 168 px. An unresolved attribute gives 0.
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            android.util.TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        } else {
            0
        }
    }

    // For BookmarksFragment (a bookmark toggled refreshes every list showing bookmarks).
    override fun refresh(vararg refreshables: com.talrerel.quadenix.core.common.data.refresh.Refreshable) {
        // Every listener is told, in priority order, over a copy, so a listener may unregister
        // while refreshing.
        for (listener in listeners.toList()) listener.refresh(*refreshables)
    }

    // For ConfiguratorDelegate.kt (its enableFeatures).
    /** Applies the configurator's [options] to this screen; a plain screen has none to apply. */
    open fun applyOptions(vararg options: app.suite.shared.core.base.config.Configurator.Feature) {}

    // For CartFragment.
    override fun setMenuItemVisible(id: Int, visible: Boolean) {
        // Does nothing before onCreate or when the menu has no item with this id.
        toolbarManager?.toolbar?.menu?.findItem(id)?.isVisible = visible
    }

    // For ConfiguratorDelegate.kt: the configurator starts its screens from, asks permissions with
    // and shows its messages in the activity in front.
    override fun onResume() {
        super.onResume()
        // Registered on every resume and handed to clearActivity on every pause, so each resume is
        // paired with a pause.
        app.configurator.ConfiguratorDelegate.setActivity(this)
    }

    override fun onPause() {
        app.configurator.ConfiguratorDelegate.clearActivity(this)
        // Store (kiosk) mode: outside the store's hours the screen may turn off again.
        app.storemode.StoreModeManager().onActivityPaused(this)
        super.onPause()
    }

    // For SenderController.
    /** Handles [error] as the app does: reported, and its message shown when it is DISPLAYED. */
    fun handleError(error: app.main.client.shared.base.errors.ErrorReport.ErrorInfo) =
        app.analytics2.AppController.getAppImplementation().report(error)
}
