/*
 * Drives the catalog, cart, bookmarks, search and contact-form screens through a logged-in Session
 * rule. It taps views found by their text or id, then asserts on what the screen shows or on which
 * intent it started. Under Robolectric, started activities are only recorded, not launched. So
 * showCart and the tests read each intent with nextStartedActivity and build the target activity
 * from it themselves. The cart table and the Salons price settings live in app storage that other
 * tests also see. That is why tests empty the cart before filling it and put the Salons settings
 * back when they finish.
 */
package com.talrerel.quadenix.android.activities

import android.app.Application
import host.Session
import android.content.DialogInterface
import app.cart.store.CartTable
import app.cart.store.StorageDatabase
import app.core.ComponentAccess
import app.data.db.DataLayer
import app.secure.prefs.AppParameters
import app.support.AppResources
import java.math.BigDecimal
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.robolectric.shadows.ShadowDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.time.Duration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import com.talrerel.quadenix.android.optimumvariance.R
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The catalog screens on the downloaded catalog, in the catalog activity as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class CatalogActivityTest {
    /**
     * Robolectric's application, shared by the Session rule and by the shadow that records
     * activities started from a context other than an activity.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    /** The cart as the snackbar's "Show cart" opens it, once [furniture] of "Meubles bas" were added from their datasheets. */
    private fun cartWith(vararg furniture: String): CartActivity {
        // The app's storage outlives a test on this host (ComponentAccess keeps its first one): empty as on a new install.
        (ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable).deleteAllEntries().blockingAwait()
        // Every furniture in this helper comes from the "Meubles bas" list of the "Cuisines"
        // catalog, so a name from another category finds no view and the !! fails.
        val catalog = session.openCatalog("Cuisines")
        val screen = catalog.window.decorView
        session.tap(session.find(screen, "Meubles bas")!!)
        // The first furniture is tapped straight from the list. Each later one first goes back
        // from the previous datasheet to the list. For ("A", "B") the steps are: tap A, add, back,
        // tap B, add.
        furniture.forEachIndexed { i, name ->
            if (i > 0) catalog.onBackPressed().also { session.settle() }
            session.tap(session.find(screen, name)!!)
            session.tap(session.find(screen, "Add to cart")!!)
        }
        // The "Show cart" snackbar is looked up on the same decor view, after the last "Add to
        // cart" tap.
        return showCart(screen)
    }

    /** The cart as the snackbar's "Show cart" on [screen] opens it. */
    private fun showCart(screen: View): CartActivity {
        session.tap(session.find(screen, "Show cart")!!)
        // nextStartedActivity returns the oldest intent not yet read and removes it, so checking
        // its class first makes a wrong target fail here rather than in the build.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CartActivity::class.java.name, intent.component!!.className)
        // setup() takes the cart through create, start and resume with the snackbar's intent, so
        // it reads the cart table as a real launch would.
        return Robolectric.buildActivity(CartActivity::class.java, intent).setup().get().also { session.settle() }
    }

    @Test
    fun aCategoryListsItsFurnitureOneOpensItsDatasheetAndBackReturnsThroughThem() {
        val activity = session.openCatalog("Cuisines")
        val screen = activity.window.decorView
        session.tap(session.find(screen, "Meubles bas")!!)
        session.tap(session.find(screen, "Meuble bas 60")!!)
        // The datasheet of the tapped furniture shows both its price and its reference.
        assertNotNull(session.find(screen, "249.00 €"))
        assertNotNull(session.find(screen, "MB-060"))
        // "See on website" hands the furniture's page to the browser.
        session.tap(session.find(screen, "See on website")!!)
        // Only the intent's data is checked; the browser is never opened on this host.
        assertEquals("https://shop.example/p/MB-060", shadowOf(app).nextStartedActivity.dataString)
        // Its photo opens the full-screen album, which back closes first.
        val details = activity.findViewById<RecyclerView>(R.id.fragment_description_recycler)
        // The RecyclerView binds views only for positions it lays out, so the photo row, the last
        // item, has to be scrolled in before findViewById can reach it.
        details.scrollToPosition(details.adapter!!.itemCount - 1)
        session.settle()
        session.tap(activity.findViewById(R.id.item_simple_photo_photo))
        assertNotNull(activity.findViewById<View>(R.id.fragment_fullscreen_album_pager))
        activity.onBackPressed()
        session.settle()
        assertNull(activity.findViewById<View>(R.id.fragment_fullscreen_album_pager))
        // Closing the album leaves the datasheet in place, which this description text shows.
        assertNotNull(session.find(screen, "Meuble bas 60, dimensions 60x72x58 cm."))
        // Back goes down the catalog's navigation: the list, then the categories.
        activity.onBackPressed()
        session.settle()
        // One back removes the datasheet (its reference is gone) and shows the furniture list
        // again.
        assertNull(session.find(screen, "MB-060"))
        assertNotNull(session.find(screen, "Tiroir 40"))
        activity.onBackPressed()
        session.settle()
        // The second back shows the category list, where a sibling category appears.
        assertNotNull(session.find(screen, "Meubles hauts"))
    }

    @Test
    fun aFurnitureAddedToTheCartIsListedThereWithItsTotal() {
        // A single add gives quantity 1, so the total equals the datasheet price of 249.00 €.
        assertNotNull(session.find(cartWith("Meuble bas 60").window.decorView, "Total: 249.00 €"))
    }

    @Test
    fun eachLineCountsAsShownInTheTotalALinesQuantitySetsItThenALineIsDeletedAndTheCartEmptied() {
        // The cart starts with one low unit at 249.00 €.
        cartWith("Meuble bas 60")
        // Salons' prices in the app's currency and doubled, as its settings rows store them.
        val salons = DataLayer.instance!!.catalogs().all().first { it.name == "Salons" }
        // With a coefficient of 2, the sofa's 899.00 is shown as 1,798.00.
        AppResources.setCatalogPriceCoefficient(app, salons, BigDecimal(2))
        AppParameters.setBoolean(app, AppParameters.getDefaultCurrencyKey(salons), true)
        // The catalog is opened after the settings change, so its prices are read with them.
        val sofas = session.openCatalog("Salons").window.decorView
        session.tap(session.find(sofas, "Canapés")!!)
        session.tap(session.find(sofas, "Canapé 3 places")!!)
        session.tap(session.find(sofas, "Add to cart")!!)
        val cart = showCart(sofas)
        val screen = cart.window.decorView
        // Each line counts in the total as it is shown: 249.00 € and 1,798.00 € (not 899.00 CHF).
        assertNotNull(session.find(screen, "Total: 2,047.00 €"))
        // The first line's quantity, typed then validated: the total follows.
        val quantity = cart.findViewById<EditText>(R.id.item_cart_quantity).apply { requestFocus() }
        quantity.setText("3")
        session.tap(cart.findViewById(R.id.item_cart_quantity_validator))
        // 3 × 249.00 + 1,798.00 = 2,545.00.
        assertNotNull(session.find(screen, "Total: 2,545.00 €"))
        // Emptied, it shows and stores the minimum, 1.
        quantity.requestFocus()
        quantity.setText("")
        session.tap(cart.findViewById(R.id.item_cart_quantity_validator))
        // The field is looked up again, so the check reads what the bound row shows after
        // validation: 1 × 249.00 + 1,798.00 = 2,047.00.
        assertEquals("1", cart.findViewById<EditText>(R.id.item_cart_quantity).text.toString())
        assertNotNull(session.find(screen, "Total: 2,047.00 €"))
        // Its remove button deletes it.
        session.tap(cart.findViewById(R.id.item_cart_button_remove))
        // The cart line's label adds "(Profondeur)" to the furniture name.
        assertNull(session.find(screen, "Meuble bas 60 (Profondeur)"))
        // Only the sofa line remains.
        assertNotNull(session.find(screen, "Total: 1,798.00 €"))
        // The menu's "empty cart": its Cancel keeps the cart, its Empty empties it.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            // performIdentifierAction runs the menu item without opening the overflow menu.
            cart.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_empty_cart, 0)
            session.settle()
            // getLatestDialog is the confirmation that this round's menu action just opened.
            session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(button))
            if (button == DialogInterface.BUTTON_NEGATIVE) assertNotNull(session.find(screen, "Total: 1,798.00 €"))
        }
        // After Empty, the cart shows its empty-state message.
        assertNotNull(session.find(screen, "Your cart is empty."))
        // The settings outlive the test: Salons back to its own coefficient and currency.
        AppResources.setCatalogPriceCoefficient(app, salons, null)
        AppParameters.setBoolean(app, AppParameters.getDefaultCurrencyKey(salons), false)
        // The price cache entry under the Salons coefficient key is removed as well, next to the
        // stored setting reset just above.
        AppParameters.priceCache.remove(AppParameters.buildCatalogKey(salons, "CATALOG_PRICE_COEFFICIENT"))
    }

    /** Half a second of frames drawn as a display draws them, so the drawer slides. */
    private fun slide(screen: View) = repeat(30) {
        // 30 frames of 16 ms give 480 ms of main-looper time, each followed by a draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // Bitmap.createBitmap rejects a zero width or height, so maxOf keeps both at 1 or more
        // before the first layout.
        screen.draw(Canvas(Bitmap.createBitmap(maxOf(screen.width, 1), maxOf(screen.height, 1), Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun theDrawersHomeOverTheCartBringsTheHomeForward() {
        val cart = cartWith("Meuble bas 60")
        val menu = ArrayList<View>()
        // The toolbar's navigation button is found by its content description. single() fails
        // unless exactly one view matches.
        cart.findViewById<Toolbar>(R.id.toolbar).findViewsWithText(menu, "Open the menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        session.tap(menu.single())
        // The drawer has to slide open before its "Home" entry is shown and can be found.
        slide(cart.window.decorView)
        session.tap(session.find(cart.window.decorView, "Home")!!)
        slide(cart.window.decorView)
        // The home the login opened, brought forward over the datasheet the cart stands on.
        assertEquals(session.home.component, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun theCartSentByMailOpensTheMailAppWithItsLines() {
        // The mail test starts from a cart with one low unit.
        val cart = cartWith("Meuble bas 60")
        // The quantity is set to 3 and validated before sending, so the mail has a quantity that
        // differs from the default.
        cart.findViewById<EditText>(R.id.item_cart_quantity).apply { requestFocus() }.setText("3")
        session.tap(cart.findViewById(R.id.item_cart_quantity_validator))
        session.tap(session.find(cart.window.decorView, "Send by mail")!!)
        // The sender builds the mail from the cart's lines and hands it to the mail app.
        val mail = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals("My selection", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Each line opens with its header, plain, and gives its unit price beside the quantity.
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(text.contains("Furniture 1. Meuble bas 60 (Profondeur)\nQuantity: 3\n"))
        // The unit price stays 249.00 € and is not multiplied by the quantity of 3.
        assertTrue(text.contains("Unit price: 249.00 €"))
        // The text has no HTML line breaks; lines are separated by "\n".
        assertFalse(text.contains("<br/>"))
    }

    @Test
    fun aParametricCategoryTakesTheNicheAndTheDoorCountThenListsItsFurnitureForTheCart() {
        (ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable).deleteAllEntries().blockingAwait()
        val screen = session.openCatalog("Salons").window.decorView
        session.tap(session.find(screen, "Sur mesure")!!)
        // The niche's width (default 240) is refused over the catalog's maximum, 400.
        val width = session.find(screen, "240") as EditText
        width.setText("450")
        session.tap(session.find(screen, "Next")!!)
        // 450 is above the 400 maximum, so Next shows the range error.
        assertNotNull(session.find(screen, "The width must be between 60 and 400 mm"))
        // The niche step stays on screen after the refused value.
        assertNotNull(session.find(screen, "Dimensions of the niche"))
        width.setText("240")
        session.tap(session.find(screen, "Next")!!)
        // A width of 240, within 60 to 400, moves past the niche step.
        assertNull(session.find(screen, "Dimensions of the niche"))
        // "4" is the door count tapped on the next step.
        session.tap(session.find(screen, "4")!!)
        session.tap(session.find(screen, "Next")!!)
        assertNull(session.find(screen, "Number of doors"))
        // Its furniture, added from its datasheet, is the cart's line (the configuration read back with its parametric type).
        session.tap(session.find(screen, "Canapé 3 places")!!)
        session.tap(session.find(screen, "Add to cart")!!)
        session.tap(session.find(screen, "Show cart")!!)
        val cart = Robolectric.buildActivity(CartActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().also { session.settle() }
        assertNotNull(session.find(cart.window.decorView, "Canapé 3 places"))
        // This test sets no coefficient or currency for Salons, so the line keeps the catalog's
        // own 899.00 CHF (compare with 1,798.00 € in the total test).
        assertNotNull(session.find(cart.window.decorView, "899.00 CHF"))
    }

    @Test
    fun aBookmarkedFurnitureIsListedInTheBookmarksAndRemovedThere() {
        val catalog = session.openCatalog("Cuisines")
        session.tap(session.find(catalog.window.decorView, "Meubles bas")!!)
        // findViewById returns the first bookmark button in tree order, which is the row of
        // "Meuble bas 60".
        session.tap(catalog.findViewById<View>(R.id.item_furniture_bookmark))
        val opened = shadowOf(catalog).nextStartedActivity
        // The bookmark tap must start BookmarksActivity, which is then built from that same
        // intent.
        assertEquals(BookmarksActivity::class.java.name, opened.component?.className)
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, opened).setup().get()
        session.settle()
        assertNotNull(session.find(bookmarks.window.decorView, "Meuble bas 60"))
        // The same button on the bookmarks row removes the bookmark.
        session.tap(bookmarks.findViewById<View>(R.id.item_furniture_bookmark))
        assertNull(session.find(bookmarks.window.decorView, "Meuble bas 60"))
        // Once the only bookmark is removed, the screen shows its empty-state message.
        assertNotNull(session.find(bookmarks.window.decorView, "You have no favorites yet."))
    }

    /** The shown text field under [view] hinted [hint]. */
    private fun field(view: View, hint: String): EditText? = when {
        // isShown is true only when the view and all its ancestors are visible, so a hidden field
        // with the same hint is skipped.
        view is EditText && view.hint?.toString() == hint && view.isShown -> view
        // The search goes depth-first, child by child, and returns the first match.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { field(view.getChildAt(it), hint) }
        else -> null
    }

    @Test
    fun theSearchListsTheCatalogsFurnitureAndShowsWhenNothingMatches() {
        val catalog = session.openCatalog("Cuisines")
        val screen = catalog.window.decorView
        session.tap(catalog.findViewById<View>(R.id.fragment_catalog_search_button))
        // With no text typed, opening the search lists this catalog's furniture.
        assertNotNull(session.find(screen, "Meuble bas 60"))
        // Another catalog's furniture stays out of this catalog's results.
        assertNull(session.find(screen, "Canapé 3 places"))
        // A text keeps the furniture whose name matches it (the search index filled by the download).
        field(screen, "Recherche")!!.setText("Tiroir")
        // Tapping this background view runs the search on the text in the field.
        session.tap(catalog.findViewById<View>(R.id.string_search_background))
        assertNotNull(session.find(screen, "Tiroir 40"))
        assertNull(session.find(screen, "Meuble bas 60"))
        // The search closed its panel; the search button on the results opens it again.
        session.tap(catalog.findViewById<View>(R.id.fragment_catalog_search_button))
        // The field is shown again after the reopen.
        assertTrue(field(screen, "Recherche")!!.isShown)
        field(screen, "Recherche")!!.setText("zzz")
        session.tap(catalog.findViewById<View>(R.id.string_search_background))
        // "zzz" matches no name, so the furniture listed before is gone.
        assertNull(session.find(screen, "Tiroir 40"))
    }

    @Test
    fun theContactFormMarksItsEmptyFieldsAndSendsAFilledOne() {
        val catalog = session.openCatalog("Cuisines")
        session.tap(session.find(catalog.window.decorView, "Meubles hauts")!!)
        val validate = catalog.findViewById<View>(R.id.catalog_contact_form_validate)
        // Validating with every field empty sets an error on the first name.
        session.tap(validate)
        assertNotNull(catalog.findViewById<TextInputLayout>(R.id.catalog_contact_form_first_name).error)
        // While any field is empty, nothing is started.
        assertNull(shadowOf(catalog).nextStartedActivity)
        // The four required fields are filled by id in a single pass.
        mapOf(R.id.catalog_contact_form_first_name_edit_text to "Jean", R.id.catalog_contact_form_last_name_edit_text to "Dupont",
            R.id.catalog_contact_form_email_edit_text to "jean@example.com", R.id.catalog_contact_form_wish_edit_text to "Une cuisine sur mesure")
            .forEach { (id, text) -> catalog.findViewById<EditText>(id).setText(text) }
        session.tap(validate)
        // Validating again with the fields filled clears the first-name error.
        assertNull(catalog.findViewById<TextInputLayout>(R.id.catalog_contact_form_first_name).error)
        val sent = shadowOf(catalog).nextStartedActivity
        // The mail is accepted either wrapped in a chooser (unwrapped through EXTRA_INTENT) or
        // started directly.
        val mail = if (sent.action == Intent.ACTION_CHOOSER) sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else sent
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
    }
}
