package com.talrerel.quadenix.android.activities

import android.app.Application
import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.data.db.DataLayer
import app.database.tables.CompaniesTable
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import host.Session
import org.junit.After
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The catalog screens on the downloaded catalog, in the catalog activity as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class CatalogActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val session = Session(app)

    @Before
    fun start() {
        session.start()
        session.logIn()
    }

    @After
    fun stop() = session.stop()

    /** The catalog activity on a catalog's categories, as a catalog picked on the home opens it. */
    private fun openCatalog(name: String): CatalogActivity {
        val catalog = DataLayer.instance!!.catalogs().all().first { it.name == name }
        val company = (ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable)
            .findCompanyByCatalog(catalog)
        val item = CatalogItem(CatalogItem.DisplayMode.DIRECT_CHILDREN, catalog, company)
        return Robolectric.buildActivity(CatalogActivity::class.java, CatalogActivity.createIntent(app, item)).setup().get()
            .also { session.settle() }
    }

    @Test
    fun aCategoryListsItsFurnitureAndOneOpensItsDatasheet() {
        val activity = openCatalog("Cuisines")
        val screen = activity.window.decorView
        session.tap(session.find(screen, "Meubles bas")!!)
        session.tap(session.find(screen, "Meuble bas 60")!!)
        assertNotNull(session.find(screen, "249.00 €"))
        assertNotNull(session.find(screen, "MB-060"))
    }

    @Test
    fun aParametricCategoryTakesTheNicheAndTheDoorCountThenListsItsFurniture() {
        val screen = openCatalog("Salons").window.decorView
        session.tap(session.find(screen, "Canapés")!!)
        // The niche's width (default 240) is refused over the catalog's maximum, 400.
        val width = session.find(screen, "240") as EditText
        val widthLayout = generateSequence(width.parent) { it.parent }.first { it is TextInputLayout } as TextInputLayout
        val next = session.find(screen, "Next")!!
        width.setText("450")
        // Checked as the click leaves it: under Robolectric the error's layout never settles.
        next.performClick()
        assertNotNull(widthLayout.error)
        width.setText("240")
        session.tap(session.find(screen, "Next")!!)
        assertNull(session.find(screen, "Dimensions of the niche"))
        session.tap(session.find(screen, "4")!!)
        session.tap(session.find(screen, "Next")!!)
        assertNotNull(session.find(screen, "Canapé 3 places"))
    }
}
