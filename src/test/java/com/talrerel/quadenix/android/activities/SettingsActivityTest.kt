package com.talrerel.quadenix.android.activities

import android.app.Application
import app.secure.prefs.AppParameters
import host.Session
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings screen, its rows read from and written to the app's parameters. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val session = Session(app)

    @Before
    fun start() {
        session.start()
        session.logIn()
    }

    @After
    fun stop() = session.stop()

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
