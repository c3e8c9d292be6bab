/*
 * Loads assembly locations for a set of modifiables in a catalog by filling a
 * TargetLoader.LoadInput and passing it to TargetLoader.loadTargets. The input carries three
 * pieces of logic. One query picks override rows by fileable type and ids and assembly ids. One
 * query fetches assembly links by id. One extractor turns each cursor row into an
 * AssemblyLocation. Columns 20 and 19 supply each row's key and container id. The LRU cache is
 * handed to every load and stays filled across calls until reset clears it.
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
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.AssemblyTags
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog

internal class AssemblyLocationLoader(entity: DataLayer) : EntityTask(entity) {

    /**
     * Keyed by a Long, each entry mapping Long to Long; it holds at most 50 entries and is shared
     * by every loadLocations call on this instance.
     */
    val cache = LruCache<Long, MutableMap<Long, Long>>(50)

    /**
     * Clears everything cached, so the next loadLocations starts with an empty cache.
     */
    override fun reset() {
        cache.clear()
    }

    fun loadLocations(
        modifiables: Collection<Modifiable>,
        catalog: Catalog
    ) {
        // One holder is reused for every row; the extractor assigns each of its fields per row, so
        // no value from an earlier row carries into the next AssemblyLocation.
        val data = AssemblyLocation.LocationTempData()

        val input = LoadInput().apply {
            this.cache = this@AssemblyLocationLoader.cache
            this.modifiables = modifiables
            this.catalog = catalog
            type = ModifiableType.ACCESSORIES
            // Ordering of the returned rows follows the catalog's assemblyLocations sorting
            // setting.
            overridesQuery = TripleMapper { fileableType, fileableIds, assemblyIds ->
                entity.provider.getSqlRegistry().assemblyLocations()
                    .queryLocations(fileableType, fileableIds, assemblyIds, catalog.sorting().assemblyLocations)
            }
            idsQuery = Function<Collection<Long>, DbCursor> { ids ->
                entity.provider.getSqlRegistry().assemblyLocations()
                    .queryAssemblyLinks(ids)
            }
            // Columns 0 and 2 to 18 are read here and column 1 is skipped; strings read with
            // OrEmpty become "" when null, and booleans become false when null.
            targetExtractor = BiFunction<DbCursor, Catalog, BaseTarget> { result, rowCatalog ->
                data.id = result.getLongOrZero(0)
                data.name = result.getStringOrEmpty(2)
                data.guidance = result.getString(3)
                data.zonesGuidance = result.getString(4)
                data.locationTab = result.getString(5)
                data.zonesTab = result.getString(6)
                data.internalId = result.getStringOrEmpty(7)
                // Tags are parsed from the column 8 string, so a null cell is parsed as an empty
                // string.
                data.tags = AssemblyTags.tagsFromString(result.getStringOrEmpty(8))
                data.position = result.getLongOrZero(9)
                data.configTarget = result.getString(10)
                data.overridable = result.getBoolean(11)
                data.filterable = result.getBoolean(12)
                data.autoApplyEverywhere = result.getBoolean(13)
                data.autoAddOnTheme = result.getBoolean(14)
                data.removable = result.getBoolean(15)
                data.rotatable = result.getBoolean(16)
                data.allowParentRotation = result.getBoolean(17)
                data.allowShadePanel = result.getBoolean(18)
                data.catalog = rowCatalog
                AssemblyLocation(data)
            }
            // The key comes from column 20 and the container id from column 19, the two columns
            // past those the extractor reads.
            keyExtractor = AssemblyLocationColumnGetter.COLUMN_20
            containerIdExtractor = AssemblyLocationColumnGetter.COLUMN_19
        }
        TargetLoader.loadTargets(input)
    }
}
