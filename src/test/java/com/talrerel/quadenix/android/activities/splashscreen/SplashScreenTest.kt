/*
 * Drives the app's start end to end under Robolectric through the `Session` rule, which is built
 * with `logsIn = false` so that each test performs its own login. The first test checks where the
 * login leads, that both consent switches are stored, and that the local SQLite cache holds as
 * many furniture rows as the server serves. The second starts the home screen from the login's
 * intent and walks from it to a catalog's category. Each activity that is built is followed by
 * `session.settle()`, so its asynchronous loading finishes before any view is read.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.app.Application
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.cache.sqlite.CatalogCache
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.HomeActivityPortrait
import com.talrerel.quadenix.android.activities.VideoActivity
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as a user runs it: the splash screen's login against the stand-in catalog
 * server, the download by the bound `CacheService`, then the home screen and its catalogs.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule
    val session = Session(app, logsIn = false)

    @Test
    fun logsInDownloadsTheCatalogAndOpensTheHome() {
        // The login confirms the terms of use, both switches on: the choices are stored and applied.
        assertEquals(HomeActivityPortrait::class.java.name, session.logIn().component?.className)
        assertTrue(AppParameters.getBoolean(app, "ANALYTICS_STATE") && AppParameters.getBoolean(app, "CRASH_REPORTING_STATE"))
        assertTrue(TalrerelApplication.isCrashlyticsEnabled)
        // Counts the cached rows directly with SQL. A COUNT query yields one row, so `moveToFirst`
        // must come before `getInt(0)`, and `use` closes the cursor. The `!!` fails the test if no
        // cache instance exists after the login.
        val cached = CatalogCache.instance!!.readableDatabase.rawQuery("SELECT COUNT(*) FROM furnitures", null)
            .use { it.moveToFirst(); it.getInt(0) }
        // Equal counts mean every furniture row was downloaded: a server table of N rows must
        // leave N rows in `furnitures`.
        assertEquals(session.server.data.rows("furnitures")!!.size, cached)
    }

    @Test
    fun theHomeShowsItsSlidesPlaysItsVideoAndListsTheCatalogsAndOpensOneOnItsCategories() {
        // Reuses the intent that the login returned, so the home opens with the extras the splash
        // screen gave it. `setup()` runs create, start and resume.
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java, session.logIn()).setup().get()
        session.settle()
        // The slides: the server's two home pages and its trend.
        assertEquals(3, home.findViewById<ViewPager>(R.id.fragment_home_pager).adapter!!.count)
        // The toolbar's Video button plays the server's home video.
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_open_video, 0)
        // `nextStartedActivity` consumes the recorded intent, so the later read sees only what the
        // category tap starts.
        val video = shadowOf(home).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component?.className)
        // Only the path's end is checked, so the server's host and port do not matter.
        assertTrue(video.getStringExtra("url_key")!!.endsWith("/files/videos/home.mp4"))
        // The primary button shows the catalog list, and "Cuisines" is then found by its text
        // under the home's window.
        session.tap(home.findViewById<View>(R.id.fragment_home_primary_button))
        session.tap(session.find(home.window.decorView, "Cuisines")!!)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, opened.component?.className)
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, opened).setup().get()
        // The categories load asynchronously, so "Meubles bas" can be found only after settling.
        session.settle()
        assertNotNull(session.find(catalog.window.decorView, "Meubles bas"))
    }
}
