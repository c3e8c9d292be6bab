/*
 * Drives the app under Robolectric for tests, either as a JUnit rule or through direct calls.
 * start stores a local CatalogServer's URL in the app's API preferences and registers a
 * CacheService instance for binding; stop closes any open configurator, then stops that server.
 * The navigation helpers build each activity with Robolectric, find views by their shown text and
 * send input by click or touch events. All helpers share one pacing: step moves the main looper's
 * clock on by 50 ms and sleeps 20 ms of real time, so background threads can progress. start must
 * come first, because it points the app at the server and binds the service.
 */
package host

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import api.connection.ApiConnection
import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.data.db.DataLayer
import app.database.tables.CompaniesTable
import app.secure.prefs.AppParameters
import catalogserver.CatalogServer
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.VisualizationActivityPortrait
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.services.CacheService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The app as a user meets it on this host: the stand-in catalog server on this machine, the
 * device, the bound `CacheService`; [logIn] goes through the splash screen's login and download.
 */
class Session(private val app: Application, private val logsIn: Boolean = true) : ExternalResource() {
    /** As a test rule: the server started and, unless the test logs in itself, the demo user logged in before each test, all stopped after. */
    override fun before() {
        // The server runs and its URL is stored before the splash screen's login is driven.
        start()
        // With logsIn false home stays unset, and reading it throws
        // UninitializedPropertyAccessException, as for any lateinit property.
        if (logsIn) home = logIn()
    }

    /** The home's intent, as the rule's login started it. */
    lateinit var home: Intent

    /**
     * stop also closes an open configurator, so a test that fails midway leaves no configurator
     * running for the next one.
     */
    override fun after() = stop()

    val server = CatalogServer()

    fun start() {
        val port = server.start(0)
        // commit writes synchronously, so the URL is stored before ApiConnection.reset runs.
        app.getSharedPreferences(ApiConnection.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(ApiConnection.URL_KEY, "http://127.0.0.1:$port/").commit()
        ApiConnection.reset()
        // The app's parameters outlive one test on this host: the terms of use not confirmed yet, as on a new install.
        AppParameters.preferences.edit().remove("CRASH_REPORTING_STATE").commit()
        device(app)
        val intent = Intent(app, CacheService::class.java)
        val service = Robolectric.buildService(CacheService::class.java, intent).create().get()
        // Any bindService for CacheService's component now receives the binder from this one
        // instance's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CacheService::class.java), service.onBind(intent))
    }

    /** The configurator's activity as the device drives it, while open. */
    var configurator: ActivityController<VisualizationActivityPortrait>? = null
        private set

    /** Leaves the configurator, if open, then stops the server. */
    fun stop() {
        // close3d does nothing when no configurator is open, so stop can follow any test.
        close3d()
        server.stop()
    }

    /** The configurator on [furniture] of [category] in [catalog], as its datasheet's "Display in 3D" opens it. */
    fun open3d(catalog: String = "Cuisines", category: String = "Meubles bas", furniture: String = "Meuble bas 60"): VisualizationActivityPortrait {
        // Each find matches shown text, and its !! throws when that text is not on screen. Each
        // tap settles before the next lookup.
        val screen = openCatalog(catalog).window.decorView
        tap(find(screen, category)!!)
        tap(find(screen, furniture)!!)
        tap(find(screen, "Display in 3D")!!)
        return openConfigurator()
    }

    /** Starts the configurator's activity that the app asked for ([intent]), as the device starts it. */
    fun openConfigurator(intent: Intent = shadowOf(app).nextStartedActivity): VisualizationActivityPortrait {
        // The default argument takes the next started activity off Robolectric's queue. check
        // throws IllegalStateException naming any other intent, and an intent without a component
        // fails at the !!.
        check(intent.component!!.className == VisualizationActivityPortrait::class.java.name) { "not the configurator: $intent" }
        // setup drives the activity to resumed; settle then lets its loading run.
        configurator = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, intent).setup()
        settle()
        return configurator!!.get()
    }

    /** Leaves the configurator as a user leaves it, so the next one opened is new. */
    fun close3d() {
        // Pause, stop, destroy in lifecycle order; with no configurator open the chain does
        // nothing.
        configurator?.pause()?.stop()?.destroy()
        configurator = null
    }

    /** The catalog activity on the categories of catalog [name], as a catalog picked on the home opens it. */
    fun openCatalog(name: String): CatalogActivity {
        // first throws NoSuchElementException when no catalog has that name. DataLayer.instance
        // and ComponentAccess.instance must already be set, or the !! throws.
        val catalog = DataLayer.instance!!.catalogs().all().first { it.name == name }
        // The catalog's company comes from the COMPANIES cache, which this cast requires to be a
        // CompaniesTable.
        val company = (ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable)
            .findCompanyByCatalog(catalog)
        val item = CatalogItem(CatalogItem.DisplayMode.DIRECT_CHILDREN, catalog, company)
        return Robolectric.buildActivity(CatalogActivity::class.java, CatalogActivity.createIntent(app, item)).setup().get()
            .also { settle() }
    }

    /** Types [login] and [password] on the splash screen, taps its button and waits until [done]. */
    fun logIn(login: String, password: String, done: (SplashScreenActivity) -> Boolean): SplashScreenActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val activity = splash.get()
        // The login shows once the screen has asked the service what to show.
        settle()
        activity.findViewById<EditText>(R.id.splashscreen_login_field).setText(login)
        activity.findViewById<EditText>(R.id.splashscreen_password_field).setText(password)
        // performClick calls the click listener directly, with no hit-testing.
        activity.findViewById<TextView>(R.id.splashscreen_confirm).performClick()
        // The first login shows the terms of use, whose confirm starts the download; a later one starts it at once.
        shadowOf(Looper.getMainLooper()).idle()
        // Only a terms dialog already attached after the idle is confirmed.
        if (activity.supportFragmentManager.findFragmentByTag("TERMS_OF_USE_DIALOG") != null) confirm(activity, "TERMS_OF_USE_DIALOG")
        // The limit is wall-clock time. When it runs out, the activity is returned with done still
        // false, so callers must check the outcome themselves.
        val end = System.currentTimeMillis() + 30_000
        while (!done(activity) && System.currentTimeMillis() < end) step()
        // Once it has opened the home, the splash screen has finished itself: the device destroys it.
        if (activity.isFinishing) splash.pause().stop().destroy()
        return activity
    }

    /** Logs in with the server's demo user and waits for the home to be started. */
    fun logIn(): Intent = logIn("demo@example.com", "demo") { shadowOf(it).peekNextStartedActivity() != null }
        .let { shadowOf(it).nextStartedActivity }

    /** Taps the positive button of [activity]'s dialog tagged [tag], as a user confirms it. */
    fun confirm(activity: FragmentActivity, tag: String) {
        // The idle lets a dialog committed by the last click attach first. If no fragment carries
        // the tag, the cast throws.
        shadowOf(Looper.getMainLooper()).idle()
        ((activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The screen's animations, delayed steps and background loads run as the clock advances. */
    private fun step() {
        // Advances the paused main looper's clock and runs whatever falls due within those 50 ms,
        // such as posted delays and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The real sleep gives background threads time to post their results before the next idle.
        Thread.sleep(20)
    }

    /**
     * Twenty steps: one second of looper time and at least 400 ms of real time.
     */
    fun settle() = repeat(20) { step() }

    /** Lets the app run, its clock advancing, until [done], 30 s at most. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // Like the loop in logIn, this stops silently at the limit, so the test asserts its
        // condition afterwards.
        while (!done() && System.currentTimeMillis() < end) step()
    }

    /** The shown view under [view] whose text is [text], or null. */
    fun find(view: View, text: String): View? = when {
        // isShown also requires every ancestor to be visible, so text on a hidden page or a closed
        // dialog never matches.
        view is TextView && view.text.toString() == text && view.isShown -> view
        // Depth first in child order: the first match wins.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** A finger down and up through [view]'s window at its centre (the view on top takes it), and lets the app settle. */
    fun touch(view: View) {
        // Window coordinates: a 100 x 40 view at (20, 300) is touched at (70, 320).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // The events go to the root, not to the view, so hit-testing gives them to whatever
            // lies on top at that point. DOWN and UP share one timestamp.
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, it, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        settle()
    }

    /** Clicks [view], or its nearest clickable parent (a list's row), and lets the app settle. */
    fun tap(view: View) {
        // Climbs the parents to the first clickable one; first throws NoSuchElementException when
        // none is clickable.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        settle()
    }

    /** A finger on [view] (the 3D view): down at the first point, moved through the others, up at the last; then the app settles. */
    fun touch(view: View, vararg points: Pair<Float, Float>) {
        // Points are in the view's own frame, since the events go straight to the view rather than
        // through its window.
        val now = android.os.SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Events come 40 ms apart: three points give DOWN at 0, MOVE at 40 and 80, and UP at
            // 120.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40L * i, action, x, y, 0))
        }
        // With no points, last() throws NoSuchElementException. A single point gives DOWN and UP
        // at one place, 40 ms apart.
        points.last().let { (x, y) -> view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40L * points.size, MotionEvent.ACTION_UP, x, y, 0)) }
        settle()
    }
}
