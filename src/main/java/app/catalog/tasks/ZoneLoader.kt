/*
 * Loads zones for a set of modifiables in a catalog through TargetLoader, using the SHADES
 * modifiable type. It fills a LoadInput with the shared LRU cache, a query for override rows
 * sorted by the catalog's zones sorting, a query by id list, and an extractor that builds a Zone
 * from columns 0 to 10. Columns 12 and 11 supply each row's key and container id. The cache
 * persists across loadZones calls until reset clears it.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.configuration.bridge.TargetLoader
import app.configuration.bridge.TargetLoader.LoadInput
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.text.util.function.BiFunction
import app.core.base.data.util.function.Function
import app.text.util.function.TripleMapper
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Zone

internal class ZoneLoader(entity: DataLayer) : EntityTask(entity) {

    /**
     * Holds at most 50 entries and is reused by every loadZones call until reset.
     */
    val cache = LruCache<Long, MutableMap<Long, Long>>(50)

    override fun reset() {
        cache.clear()
    }

    fun loadZones(modifiables: Collection<Modifiable>, catalog: Catalog) {
        // One holder serves every row; the extractor sets each field per row before building the
        // Zone.
        val data = Zone.ZoneTempData()

        val input = LoadInput().apply {
            this.cache = this@ZoneLoader.cache
            this.modifiables = modifiables
            this.catalog = catalog
            type = ModifiableType.SHADES
            overridesQuery = TripleMapper { fileableType, fileableIds, dressingIds ->
                entity.provider.getSqlRegistry().zones()
                    .zonesFor(fileableType, fileableIds, dressingIds, catalog.sorting().zones)
            }
            // The lambda receives the id collection and casts it to Collection<Long> before
            // querying zones by id.
            idsQuery = Function { ids ->
                entity.provider.getSqlRegistry().zones()
                    .byIds(ids as Collection<Long>)
            }
            targetExtractor = BiFunction<DbCursor, Catalog, BaseTarget> { result, rowCatalog ->
                data.id = result.getLongOrZero(0)
                data.name = result.getStringOrEmpty(1)
                data.guidance = result.getString(2)
                // Material ids are parsed from the column 3 string, so a null cell is parsed as an
                // empty string.
                data.materialIds = Zone.materialIdsFromString(result.getStringOrEmpty(3))
                data.position = result.getLongOrZero(4)
                data.configTarget = result.getString(5)
                // A zero rotation increment is stored as null, for example 0.0 gives null and 15.0
                // stays 15.0.
                data.rotationIncrement = result.getFloatOrNullIfZero(6)
                data.overridable = result.getBoolean(7)
                data.filterable = result.getBoolean(8)
                data.autoApplyEverywhere = result.getBoolean(9)
                data.autoAddOnTheme = result.getBoolean(10)
                data.catalog = rowCatalog
                Zone(data)
            }
            // The key comes from column 12 and the container id from column 11, just past the
            // columns the extractor reads.
            keyExtractor = ZoneColumnGetter.COLUMN_12
            containerIdExtractor = ZoneColumnGetter.COLUMN_11
        }
        TargetLoader.loadTargets(input)
    }
}
