package com.talrerel.quadenix.android.activities.splashscreen

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import api.connection.ApiConnection
import app.cache.sqlite.CatalogCache
import catalogserver.CatalogServer
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.HomeActivityPortrait
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.services.CacheService
import host.device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start as a user runs it: the splash screen's login against the stand-in catalog
 * server, the download by the bound `CacheService`, then the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = CatalogServer()

    @Before
    fun start() {
        val port = server.start(0)
        app.getSharedPreferences(ApiConnection.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(ApiConnection.URL_KEY, "http://127.0.0.1:$port/").commit()
        ApiConnection.reset()
        device(app)
        val intent = Intent(app, CacheService::class.java)
        val service = Robolectric.buildService(CacheService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CacheService::class.java), service.onBind(intent))
    }

    @After
    fun stop() = server.stop()

    /** Types [login] and [password] on the splash screen, taps its button and waits until the app settles. */
    private fun logIn(login: String, password: String, done: (SplashScreenActivity) -> Boolean): SplashScreenActivity {
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.splashscreen_login_field).setText(login)
        activity.findViewById<EditText>(R.id.splashscreen_password_field).setText(password)
        activity.findViewById<TextView>(R.id.splashscreen_confirm).performClick()
        val end = System.currentTimeMillis() + 30_000
        while (!done(activity) && System.currentTimeMillis() < end) {
            // The screen's animations and delayed steps run as the clock advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return activity
    }

    @Test
    fun logsInDownloadsTheCatalogAndOpensTheHome() {
        val activity = logIn("demo@example.com", "demo") { shadowOf(it).peekNextStartedActivity() != null }
        assertEquals(HomeActivityPortrait::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val cached = CatalogCache.instance!!.readableDatabase.rawQuery("SELECT COUNT(*) FROM furnitures", null)
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(server.data.rows("furnitures")!!.size, cached)
    }

    /** The shown view under [view] whose text is [text], or null. */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Clicks [view], or its nearest clickable parent (a list's row). */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

    @Test
    fun theHomeListsTheCatalogsAndOpensOneOnItsCategories() {
        val splash = logIn("demo@example.com", "demo") { shadowOf(it).peekNextStartedActivity() != null }
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        home.findViewById<View>(R.id.fragment_home_primary_button).performClick()
        settle()
        tap(find(home.window.decorView, "Cuisines")!!)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, opened.component?.className)
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, opened).setup().get()
        settle()
        assertNotNull(find(catalog.window.decorView, "Meubles bas"))
    }
}
