/*
 * Drives the splash screen through four steps: a login whose download runs out of disk room, a
 * resume, and two later starts. After each step it checks the cache state and the activity that
 * was started. Disk room is set with ShadowStatFs on the cache folder, and server traffic is read
 * from the session's request log. The refresh delay is a global setting; the test sets it to 0 for
 * the last step and puts it back afterwards.
 */
package app.cache.manager

import android.app.Application
import android.view.View
import android.widget.Button
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import com.talrerel.quadenix.android.activities.HomeActivityPortrait
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import host.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The states the download leaves the cache in, as `CacheService` and the splash screen act on
 * them: files still to fetch wait for a resume; on the next start an up-to-date catalog opens the
 * home at once and one due for a refresh offers it first. One test: a class's later logins find
 * the catalog of its first one on this host.
 */
@RunWith(RobolectricTestRunner::class)
class CacheRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule
    val session = Session(app, logsIn = false)
    /**
     * Read when the test instance is built, before the test changes it, so the After method
     * restores the value it had.
     */
    private val refreshDelay = ModelConfiguration.daysBeforeRefreshSuggestion
    private fun state() = ComponentAccess.instance!!.store.checkDownloadStatus(LoadDepth.ALL, false)
    /**
     * nextStartedActivity takes the intent off Robolectric's queue, unlike
     * peekNextStartedActivity, so each call sees only activities started since the previous call.
     */
    private fun home() = shadowOf(app).nextStartedActivity?.component?.className

    @After
    fun restoreRefreshDelay() {
        ModelConfiguration.daysBeforeRefreshSuggestion = refreshDelay
    }

    @Test
    fun filesWithoutRoomWaitForTheResumeThenTheNextStartOpensTheHomeAndOffersTheUpdateOnceDue() {
        // No room left in the folder of the catalog's files: the download stops before them.
        val files = Model.files().directoryFor(DirectoryType.CACHE)
        // 1 shl 20 is 1,048,576 blocks, with none free and none available, so any room check on
        // this folder fails.
        ShadowStatFs.registerStats(files, 1 shl 20, 0, 0)
        val resume = { splash: SplashScreenActivity -> splash.findViewById<Button>(R.id.splashscreen_pause) }
        val splash = session.logIn("demo@example.com", "demo") { resume(it).text == "Resume the download" }
        assertEquals(CacheState.FILES_TO_DOWNLOAD, state())

        // With room again, the resume skips the catalog's rows and fetches the files.
        var asked = session.server.requests.size
        // Half of the 1,048,576 blocks, 524,288, are now free and available.
        ShadowStatFs.registerStats(files, 1 shl 20, 1 shl 19, 1 shl 19)
        session.tap(resume(splash))
        session.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivityPortrait::class.java.name, home())
        assertEquals(CacheState.OK, state())
        // Requests sent after the resume all went to paths outside /api/, and at least one .png
        // file landed in the cache folder.
        assertTrue(session.server.requests.drop(asked).none { it.path.startsWith("/api/") })
        assertTrue(File(files).walk().any { it.name.endsWith(".png") })

        // The next start on it opens the home, asking nothing of the server.
        asked = session.server.requests.size
        // setup takes a new splash activity through create, start and resume, as a cold start
        // would.
        fun restart() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        restart()
        session.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivityPortrait::class.java.name, home())

        // Once the days before a refresh is suggested have passed (none here), the start offers
        // the update, and its "Later" goes on without it.
        ModelConfiguration.daysBeforeRefreshSuggestion = 0
        val due = restart()
        session.waitFor { due.findViewById<View>(R.id.splashscreen_download).isShown }
        assertEquals(CacheState.REFRESH_RECOMMANDED, state())
        // The result is null because both earlier home starts were taken off the queue, so this
        // restart has not started any activity yet.
        assertNull(home())
        session.tap(due.findViewById(R.id.splashscreen_offline))
        session.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivityPortrait::class.java.name, home())
        // asked was reset before the first restart, so neither restart nor the Later tap sent a
        // single request.
        assertEquals(asked, session.server.requests.size)
    }
}
