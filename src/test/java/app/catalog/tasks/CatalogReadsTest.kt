package app.catalog.tasks

import app.data.db.DataLayer
import app.download.CatalogFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repositories and loaders read back what the download put in catalog_cache.db. */
@RunWith(RobolectricTestRunner::class)
class CatalogReadsTest {

    private val fixture = CatalogFixture(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        fixture.start()
        fixture.downloadApi()
    }

    @After
    fun stop() = fixture.stop()

    @Test
    fun readsTheDownloadedCatalogsCategoriesFurnituresAndVersion() {
        val layer = DataLayer.instance!!
        assertEquals(listOf("Cuisines", "Salons"), layer.catalogs().all().map { it.name }.sorted())
        val catalog = layer.catalogs().getCatalog(false)!!
        assertEquals(1L, catalog.id)

        val roots = layer.categories().getRootCategories(catalog).toList().blockingGet()
        assertEquals(listOf(10L, 11L), roots.map { it.id() }.sorted())
        val lowUnits = roots.first { it.id() == 10L }
        val furnitures = layer.furnitures().observeByCategory(lowUnits, null,
            FurnitureLoader.DisplayableRule.ALL, FurnitureLoader.RoomRule.INCLUDE_ROOMS).toList().blockingGet()
        assertEquals(listOf("Meuble bas 60", "Tiroir 40"), furnitures.map { it.name() }.sorted())
        assertEquals(listOf(12L), layer.categories().getChildCategories(lowUnits).toList().blockingGet().map { it.id() })

        val version = layer[DataLayer.DataType.VERSION] as VersionCache
        assertTrue(version.isUserCapturesEnabled())
        assertTrue(version.isMultimeubleEnabled)
    }
}
