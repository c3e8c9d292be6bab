package com.talrerel.quadenix.android.activities.splashscreen

import android.widget.Button
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The splash screen's stop during the first download. A class of its own: only a class's first
 * login downloads on this host, and a stopped download leaves the process's next one unfit.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenStopTest {
    @get:Rule
    val session = Session(RuntimeEnvironment.getApplication(), logsIn = false)

    @Test
    fun theStopConfirmedStopsTheDownloadAndAsksTheLoginAgain() {
        val splash = session.logIn("demo@example.com", "demo") { it.findViewById<Button>(R.id.splashscreen_stop).isEnabled }
        splash.findViewById<Button>(R.id.splashscreen_stop).performClick()
        session.confirm(splash, "DOWNLOAD_STOP_DIALOG")
        session.settle()
        // What it downloaded is lost: the login is asked again and the home never opens.
        assertTrue(splash.findViewById<Button>(R.id.splashscreen_confirm).isEnabled)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
