/*
 * Exercises the settings list against the stored app parameters and checks each setting's effect
 * elsewhere: catalog listings, the cart, privacy switches and the logout path. settings() builds a
 * fresh screen each time, so after a change the test reopens it to read rows bound in their new
 * state. Rows are reached by scrolling the RecyclerView, because only rows it has bound have views
 * that find can see. Parameter keys end in 1 or 2 for the first or second catalog.
 */
package com.talrerel.quadenix.android.activities

import android.app.Application
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.cache.manager.CacheState
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.TalrerelApplication
import io.branch.referral.Branch
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The settings screen, its rows read from and written to the app's parameters. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    /**
     * settle() after setup lets the list's posted binding finish before any row is searched.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { session.settle() }

    /** The first catalog's price coefficient, its rows scrolled to the top: its price display, default currency and coefficient. */
    private fun coefficient(screen: View): EditText {
        val list = screen.findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        // Scrolling by that row's top brings the "Display the prices" row to the top, so the first
        // decimal field found next belongs to this catalog.
        list.scrollBy(0, list.findContainingItemView(session.find(list, "Display the prices")!!)!!.top)
        session.settle()
        return screen.findViewById(R.id.item_settings_decimal)
    }

    @Test
    fun aCatalogsPriceCoefficientMultipliesItsPricesItsDisplaySwitchHidesThemAndItsCurrencySwitchShowsTheAppsCurrency() {
        var screen = settings().window.decorView
        val coefficient = coefficient(screen)
        coefficient.requestFocus()
        coefficient.setText("2")
        // Clearing focus commits the text; the read falls back to 1 if nothing was written, so 2f
        // proves the write.
        coefficient.clearFocus()
        assertEquals(2f, AppParameters.preferences.getFloat("CATALOG_PRICE_COEFFICIENT1", 1f))
        // Its furniture is listed, and goes to the cart, at twice its price.
        val catalog = session.openCatalog("Cuisines").window.decorView
        session.tap(session.find(catalog, "Meubles bas")!!)
        // The price shown doubles: 498.00 is twice the 249.00 this furniture costs in the
        // configurator.
        assertNotNull(session.find(catalog, "498.00 €*"))
        session.tap(session.find(catalog, "Meuble bas 60")!!)
        session.tap(session.find(catalog, "Add to cart")!!)
        // A lambda, so each call builds a new cart activity that reads the parameters as they are
        // then.
        val cart = { Robolectric.buildActivity(CartActivity::class.java).setup().get().window.decorView.also { session.settle() } }
        assertNotNull(session.find(cart(), "Total: 498.00 €"))

        // Reopened so the price display row is bound afresh on top of the new value.
        screen = settings().window.decorView
        assertTrue(AppParameters.getBoolean(app, "CATALOG_PRICE_DISPLAY1"))
        session.tap(session.find(screen, "Display the prices")!!)
        session.settle()
        assertFalse(AppParameters.getBoolean(app, "CATALOG_PRICE_DISPLAY1"))
        // The cart lists the furniture without a price or total.
        val hidden = cart()
        assertNotNull(session.find(hidden, "Meuble bas 60 (Profondeur)"))
        // With the display off, neither the line's price nor the total is shown.
        assertNull(session.find(hidden, "498.00 €"))
        assertNull(session.find(hidden, "Total: 498.00 €"))

        // The second catalog has its own currency; its switch shows its prices in the app's.
        val sofas = { session.openCatalog("Salons").window.decorView.also { session.tap(session.find(it, "Canapés")!!) } }
        assertNotNull(session.find(sofas(), "899.00 CHF*"))
        // Its rows scrolled to the top, the first catalog's out of the list.
        val salonsList = settings().findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        // Jumping ahead first binds the second catalog's header row, which the scrollBy below
        // needs as a view to measure; scrolling by its top then makes that catalog's switch the
        // one found.
        salonsList.scrollToPosition(13)
        session.settle()
        salonsList.scrollBy(0, salonsList.findContainingItemView(session.find(salonsList, "Salons")!!)!!.top)
        session.settle()
        session.tap(session.find(salonsList, "Use the app's currency")!!)
        assertTrue(AppParameters.getBoolean(app, "CATALOG_DEFAULT_CURRENCY2"))
        // The amount stays 899.00 and only the currency changes to euros.
        assertNotNull(session.find(sofas(), "899.00 €*"))
    }

    @Test
    fun anEmptiedCoefficientKeepsItsMinimumAndThePrivacySwitchesApplyTheChoices() {
        val activity = settings()
        // The first catalog's coefficient emptied: its minimum, 0.01, not 0.
        val coefficient = coefficient(activity.window.decorView)
        coefficient.requestFocus()
        coefficient.setText("")
        coefficient.clearFocus()
        // An emptied field is rewritten to 0.01 on focus loss, and prices follow it: 249.00 × 0.01
        // = 2.49.
        assertEquals("0.01", coefficient.text.toString())
        val catalog = session.openCatalog("Cuisines").window.decorView
        session.tap(session.find(catalog, "Meubles bas")!!)
        assertNotNull(session.find(catalog, "2.49 €*"))
        // The consents switched off stop the links' tracking and the crash reports at once.
        val list = activity.findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        // Scrolls down to bind the privacy rows before they are searched.
        list.scrollToPosition(21)
        session.settle()
        session.tap(session.find(list, "Send usage statistics")!!)
        session.tap(session.find(list, "Send crash reports")!!)
        // Read right after the taps with no settle, so both switches take effect synchronously.
        assertTrue(Branch.getInstance().trackingController.trackingDisabled)
        assertFalse(TalrerelApplication.isCrashlyticsEnabled)
    }

    @Test
    fun theRowsShowTheUserTheVersionTheLicenceAndTheSiteAndChangeCatalogReturnsToTheLogin() {
        val activity = settings()
        val screen = activity.window.decorView
        assertNotNull(session.find(screen, "demo@example.com"))
        val list = activity.findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        // The last row is bound so the version and licence rows can be found.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        session.settle()
        assertNotNull(session.find(screen, "1.0"))
        session.tap(session.find(screen, "Apache License 2.0")!!)
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.fragment_settings_file_text).text.contains("Apache License"))
        // Back closes the licence text, returning to the list for the next rows.
        activity.onBackPressed()
        session.settle()
        session.tap(session.find(screen, "Website")!!)
        // The website row starts an intent whose data string is the site link resource.
        assertEquals(app.getString(R.string.about_website_link), shadowOf(app).nextStartedActivity.dataString)
        // Change catalog, once confirmed, logs out: the downloaded catalog is wiped and the splash
        // screen asks for a login again.
        list.scrollToPosition(0)
        session.settle()
        session.tap(session.find(screen, "Change catalog")!!)
        // The positive button confirms; the logout starts only after this.
        session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        // The splash built from that intent asks for a login, showing the session has ended.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get().also { session.settle() }
        assertNotNull(session.find(splash.window.decorView, "Log in"))
        val store = ComponentAccess.instance!!.store
        // The store is checked after the splash opened: the furniture table is empty and a
        // full-depth load reports EMPTY.
        assertTrue(store.getIdsFromTable("furnitures").isEmpty())
        assertEquals(CacheState.EMPTY, store.checkDownloadStatus(LoadDepth.ALL, false))
    }
}
