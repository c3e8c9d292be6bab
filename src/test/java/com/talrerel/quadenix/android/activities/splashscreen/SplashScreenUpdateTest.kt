/*
 * Checks downloads that come after the first in one process, in a single test so that both run in
 * the same process. The settings' update fetches a changed price and keeps the rest of the cache.
 * A login whose download is stopped leaves nothing behind, so the next login downloads everything.
 * The helpers wrap recurring steps: opening settings, confirming the latest alert dialog, and
 * opening the low-cabinet category of Cuisines.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.app.Application
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.talrerel.quadenix.android.activities.HomeActivityPortrait
import com.talrerel.quadenix.android.activities.SettingsActivity
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The downloads after the first one in the same process: the settings' catalog update, and a
 * login after a download stopped from the splash screen.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenUpdateTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    @get:Rule
    val session = Session(app, logsIn = false)

    /**
     * Builds a fresh SettingsActivity and settles it before returning its root view, so text
     * lookups see the loaded screen.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().window.decorView.also { session.settle() }

    /**
     * Taps the positive button of the AlertDialog shown last; the cast fails if the latest dialog
     * is of another kind.
     */
    private fun confirm() = session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))

    /**
     * Opens the Cuisines catalog, taps its "Meubles bas" category, and returns the catalog
     * window's root view for text lookups.
     */
    private fun lowCabinets() = session.openCatalog("Cuisines").window.decorView.also { session.tap(session.find(it, "Meubles bas")!!) }

    @Test
    fun theSettingsUpdateDownloadsTheChangesAndALoginAfterAStoppedDownloadDownloadsTheCatalog() {
        session.logIn()
        // Changes one field of furniture 100 on the server only, so the update has to fetch it:
        // 299.0 later shows as "299.00 €*".
        session.server.updateObject("furnitures", 100, "price", 299.0)
        session.tap(session.find(settings(), "Update the catalog")!!)
        confirm()
        // The splash screen downloads the server's changes, then opens the home again.
        Robolectric.buildActivity(SplashScreenActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Waits until the splash screen starts its next activity. `peek` leaves the intent in
        // place for the assertion that follows.
        session.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivityPortrait::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The new price, and the rest of the catalog kept.
        val category = lowCabinets()
        assertNotNull(session.find(category, "299.00 €*"))
        // Entries unchanged on the server must still be listed after the partial update.
        assertNotNull(session.find(category, "Tiroir 40"))
        assertNotNull(session.find(category, "Votre cuisine"))

        // Logged out, then a login's download stopped: what it downloaded is lost, the login asked again.
        session.tap(session.find(settings(), "Change catalog")!!)
        confirm()
        // After logging out, the splash screen starts again and asks for a login.
        Robolectric.buildActivity(SplashScreenActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        session.settle()
        // The server holds the furniture list, so the stop comes while the download surely runs.
        session.server.hold("/api/furnitures/")
        // This form of `logIn` waits until its predicate holds on the splash screen and returns
        // it: the predicate needs at least one request held and the stop button enabled.
        val splash = session.logIn("demo@example.com", "demo") { session.server.held > 0 && it.findViewById<Button>(R.id.splashscreen_stop).isEnabled }
        splash.findViewById<Button>(R.id.splashscreen_stop).performClick()
        // The stop asks for confirmation in a dialog tagged DOWNLOAD_STOP_DIALOG.
        session.confirm(splash, "DOWNLOAD_STOP_DIALOG")
        session.settle()
        // Releasing the held request after the stop lets its pending response arrive, and settling
        // shows that it starts nothing.
        session.server.release()
        session.settle()
        // The confirm button is enabled again and no activity was started, so the splash screen
        // waits for a new login.
        assertTrue(splash.findViewById<Button>(R.id.splashscreen_confirm).isEnabled)
        assertNull(shadowOf(splash).nextStartedActivity)
        // The next login downloads the catalog whole.
        assertEquals(HomeActivityPortrait::class.java.name, session.logIn().component?.className)
        // "Meuble bas 60" comes only from a full download, so finding it shows that the catalog
        // was fetched anew.
        assertNotNull(session.find(lowCabinets(), "Meuble bas 60"))
    }
}
