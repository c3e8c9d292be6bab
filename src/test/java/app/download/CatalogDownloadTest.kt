/*
 * Makes the catalog server answer 500 to one request at a time and follows the splash screen's
 * login download through two failures. The first failure leaves the cache empty, with the error
 * and a resume button on screen. After the resume tap, the service retries the second failure
 * itself with no error shown. The download then opens the home screen with a complete cache.
 */
package app.download

import android.app.Application
import android.widget.Button
import app.cache.manager.CacheState
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import com.talrerel.quadenix.android.activities.HomeActivityPortrait
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The catalog download that the splash screen's login runs on the bound `CacheService`, when the
 * stand-in server answers an error: shown with a resume, then retried by the service itself.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogDownloadTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule
    val session = Session(app, logsIn = false)

    @Test
    fun aServerErrorStopsTheDownloadWithAResumeAndOnceResumedTheServiceRetriesItself() {
        val resume = { splash: SplashScreenActivity -> splash.findViewById<Button>(R.id.splashscreen_pause) }
        val error = { splash: SplashScreenActivity -> session.find(splash.window.decorView, "An error occurred.") }
        // The login's first call fails: the screen shows the error and offers to resume; nothing is kept.
        session.server.failNext(1, 500)
        val splash = session.logIn("demo@example.com", "demo") { resume(it).text == "Resume the download" }
        assertNotNull(error(splash))
        assertEquals(CacheState.EMPTY, ComponentAccess.instance!!.store.checkDownloadStatus(LoadDepth.ALL, false))

        // The resumed download fails too; resumable now, the service starts it again at once,
        // without an error on the screen, and it completes.
        session.server.failNext(1, 500)
        session.tap(resume(splash))
        var shown = false
        // shown stays true once set across polls, so an error that is visible at any moment during
        // the wait, even briefly, fails the assertion below.
        session.waitFor { shown = shown || error(splash) != null; shadowOf(app).peekNextStartedActivity() != null }
        assertFalse(shown)
        // nextStartedActivity also takes the home intent off the queue.
        assertEquals(HomeActivityPortrait::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Each failNext(1, 500) failed one request, which is why exactly two 500 responses appear
        // in the log.
        assertEquals(2, session.server.requests.count { it.status == 500 })
        assertEquals(CacheState.OK, ComponentAccess.instance!!.store.checkDownloadStatus(LoadDepth.ALL, false))
    }
}
