package com.talrerel.quadenix.android.activities

import android.app.Application
import app.secure.prefs.AppParameters
import host.Session
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings screen, its rows read from and written to the app's parameters. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    @Test
    fun theFirstCatalogsPriceDisplaySwitchIsStoredForThatCatalog() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        session.settle()
        val screen = activity.window.decorView
        assertTrue(AppParameters.getBoolean(app, "CATALOG_PRICE_DISPLAY1"))
        session.tap(session.find(screen, "Display the prices")!!)
        session.settle()
        assertFalse(AppParameters.getBoolean(app, "CATALOG_PRICE_DISPLAY1"))
    }
}
