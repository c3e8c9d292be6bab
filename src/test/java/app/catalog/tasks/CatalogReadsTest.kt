package app.catalog.tasks

import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.data.db.DataLayer
import app.database.query.TypedCursor
import app.database.tables.HomepageTable
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The repositories and loaders read back what the login's download put in catalog_cache.db (one
 * test: a class's later logins find the catalog of its first one on this host).
 */
@RunWith(RobolectricTestRunner::class)
class CatalogReadsTest {

    @get:Rule
    val session = Session(RuntimeEnvironment.getApplication(), logsIn = false)

    @Test
    fun readsTheDownloadedCatalogsCategoriesFurnituresVersionHomepageAndTheShadesAndZonesOfADressing() {
        // Dressing 5 offers shades 1 and 2 (1 tagged 7) on zone 1, held by furniture 100's model.
        with(session.server) {
            putObject("dressing_shade_links", mapOf("id" to 1, "dressing_id" to 5, "zone_id" to 1, "shade_id" to 1))
            putObject("dressing_shade_links", mapOf("id" to 2, "dressing_id" to 5, "zone_id" to 1, "shade_id" to 2))
            putObject("tag_links", mapOf("id" to 1, "tag_id" to 7, "taggable_type" to "shade", "taggable_id" to 1))
            putObject("dressing_configuration", mapOf("id" to 1, "dressing_id" to 5, "zone_id" to 1, "override" to true,
                "filterable" to true, "auto_apply_everywhere" to false, "auto_add" to false))
            putObject("zone_links", mapOf("id" to 1, "zone_id" to 1, "document_id" to 2))
            putObject("assembly_locations", mapOf("id" to 2, "location_type" to "female", "name" to "Côté", "catalog_id" to 1,
                "config_target" to "left | right", "internal_id" to "side", "tags" to emptyList<String>(), "position" to 2))
            // Assembly 2 shares location 1 with assembly 1 (whose two links the server holds).
            putObject("assembly_links", mapOf("id" to 3, "accessorization_assembly_id" to 2, "accessorization_location_id" to 1, "accessory_id" to 1))
        }
        session.logIn()

        val layer = DataLayer.instance!!
        assertEquals(listOf("Cuisines", "Salons"), layer.catalogs().all().map { it.name }.sorted())
        val catalog = layer.catalogs().getCatalog(false)!!
        assertEquals(1L, catalog.id)

        val roots = layer.categories().getRootCategories(catalog).toList().blockingGet()
        assertEquals(listOf(10L, 11L), roots.map { it.id() }.sorted())
        val lowUnits = roots.first { it.id() == 10L }
        val furnitures = layer.furnitures().observeByCategory(lowUnits, null,
            FurnitureLoader.DisplayableRule.ALL, FurnitureLoader.RoomRule.INCLUDE_ROOMS).toList().blockingGet()
        assertEquals(listOf("Meuble bas 60", "Tiroir 40", "Votre cuisine"), furnitures.map { it.name() }.sorted())
        assertEquals(listOf(12L), layer.categories().getChildCategories(lowUnits).toList().blockingGet().map { it.id() })

        val version = layer[DataLayer.DataType.VERSION] as VersionCache
        assertTrue(version.isUserCapturesEnabled())
        assertTrue(version.isMultimeubleEnabled)

        // A home slide reads its page as SlideHomepageFragment does.
        val homepages = ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.HOMEPAGES) as HomepageTable
        assertEquals("Meubles bas", homepages.findById(1).single().shortcuts.first().title)

        // The shades a dressing offers on a zone, by tag and by text, and the zones of a furniture.
        val cache = layer.provider.getSqlRegistry()
        fun shadeIds(tags: List<List<Long>>, text: String = "") = cache.shades().selectShades(null, null, null, 5, 1,
            ShadeSearch.ShadeSearchOutput(tags, text), SortingOrder.NAME).use { c -> generateSequence { if (c.moveToNext()) c.getLongOrZero(0) else null }.toList() }
        assertEquals(listOf(1L, 2L), shadeIds(emptyList()).sorted())
        assertEquals(listOf(1L), shadeIds(listOf(listOf(7L))))
        assertEquals(listOf(2L), shadeIds(emptyList(), "BLC"))
        cache.zones().byIds(listOf(5L)).use { assertTrue(it.moveToNext()); assertEquals(listOf(5L, 1L, 2L), (0..2).map(it::getLongOrZero)) }
        cache.zones().zonesFor("furniture", listOf(100L), listOf(5L), SortingOrder.NAME).use {
            assertTrue(it.moveToNext())
            assertEquals("front" to 100L, it.getString(1) to it.getLongOrZero(12))
        }
        // The links are counted per assembly and location.
        cache.assemblyLocations().queryAssemblyLinks(listOf(1L, 2L)).use { c ->
            assertEquals(listOf(listOf(1L, 1L, 2L), listOf(2L, 1L, 1L)),
                generateSequence { if (c.moveToNext()) (0..2).map(c::getLongOrZero) else null }.toList().sortedBy { it[0] })
        }
        // A list field is stored with its entries trimmed and joined by '|'.
        ComponentAccess.instance!!.store.getDatabase().queryRows("SELECT config_target FROM assembly_locations WHERE _id = ?",
            arrayOf("2"), TypedCursor.ColumnType.STRING).use { assertTrue(it.moveToNext()); assertEquals("left|right", it.getString(0)) }
    }
}
