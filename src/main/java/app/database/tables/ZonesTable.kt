/*
 * Keeps the zones cache table and answers two reads. zonesFor starts from zones and joins
 * dressing_configuration, zone_links and documents, so each result row is a zone with its settings
 * for one dressing and the owner id of one document holding it. byIds uses dressing_shade_links to
 * count, per dressing and zone, the cached shades a dressing allows. Both reads build their SQL
 * with QueryBuilder and must pass placeholder values in the order their conditions are added.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.ZoneSource
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Cache table of the zones, read the way [AssemblyLocationsTable] reads the accessorization
 * locations: the zone_links rows tie a zone to the model documents holding it, the
 * dressing_configuration rows give its settings per dressing and the dressing_shade_links rows
 * the shades a dressing allows on it.
 */
class ZonesTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), ZoneSource {

    override val tableName: String
        get() = "zones"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // material_ids is one TEXT column holding the list as joined by Zone.materialIdsToString.
        contentStore.execSQL("CREATE TABLE zones (_id INTEGER PRIMARY KEY,catalog_id INTEGER,name TEXT,reference TEXT,guidance TEXT,material_ids TEXT,position INTEGER,config_target TEXT,rotation_increment REAL )")
        contentStore.execSQL("CREATE INDEX zones_catalog_id_idx ON zones(catalog_id ASC)")
    }

    /**
     * With drop the table is removed; otherwise only its rows are deleted before a reload.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS zones")
        } else {
            contentStore.deleteRows("zones", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(ZonesMapper)
    }

    override fun zonesFor(
        fileableType: String,
        fileableIds: Collection<Long>,
        dressingIds: Collection<Long>,
        sorting: SortingOrder
    ): DbCursor {
        val builder = QueryBuilder(600)
        // Thirteen columns are selected across three tables: seven from zones, five from
        // dressing_configuration and fileable_id from documents. They match, in order, the
        // thirteen types passed to queryRows.
        builder.selectColumns("zones", false, "_id", "name", "guidance", "material_ids", "position", "config_target", "rotation_increment")
        builder.selectColumns("dressing_configuration", false, "override", "filterable", "auto_apply_everywhere", "auto_add", "dressing_id")
        builder.selectColumns("documents", false, "fileable_id")
        builder.fromTables("zones")

        val configurationJoin = QueryBuilder.JoinCondition("dressing_configuration", "zone_id", "zones", "_id")
        // The IN list gets one placeholder per dressing id, so a zone configured for two requested
        // dressings comes back once for each.
        configurationJoin.addInArgs("dressing_configuration", "dressing_id", dressingIds.size)
        builder.innerJoin(configurationJoin)
        // zone_links is joined with no extra condition. A zone held by several documents that pass
        // the documents join yields one row per document.
        builder.innerJoin(QueryBuilder.JoinCondition("zone_links", "zone_id", "zones", "_id"))
        // documents is reached through zone_links.document_id matched against
        // documents.internal_id. It is filtered by fileable_type and by the requested fileable
        // ids.
        val documentsJoin = QueryBuilder.JoinCondition("documents", "internal_id", "zone_links", "document_id")
        documentsJoin.addCondition("documents", "fileable_type", EQUAL, "?")
        documentsJoin.addInArgs("documents", "fileable_id", fileableIds.size)
        builder.innerJoin(documentsJoin)

        when (sorting) {
            // This branches on enum constants rather than ordinals, so reordering SortingOrder
            // does not change it. Anything other than NAME_DESC or CUSTOM sorts by name ascending.
            SortingOrder.NAME_DESC -> builder.orderBy("zones", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.CUSTOM -> builder.orderBy("zones", "position", QueryBuilder.SortOrder.ASC)
            else -> builder.orderBy("zones", "name", QueryBuilder.SortOrder.ASC)
        }

        // The placeholders in the order of the joins: dressings, then the documents' type and ids.
        val args = dressingIds.map { it.toString() } + fileableType + fileableIds.map { it.toString() }
        // For example, dressings [4, 9], type T and fileable ids [12] give the args 4, 9, T, 12.
        // FLOAT for rotation_increment matches the putFloat in the mapper.
        return contentStore.queryRows(builder.toString(), args.toTypedArray(),
            ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.LONG,
            ColumnType.STRING, ColumnType.FLOAT, ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.BOOLEAN,
            ColumnType.BOOLEAN, ColumnType.LONG, ColumnType.LONG)
    }

    /**
     * Each result row holds a dressing_id, a zone_id and a count of shade_id.
     */
    override fun byIds(dressingIds: Collection<Long>): DbCursor {
        val builder = QueryBuilder(300)
        builder.selectColumns("dressing_shade_links", false, "dressing_id", "zone_id")
        builder.countColumn("dressing_shade_links", "shade_id", false)
        builder.fromTables("dressing_shade_links")
        // Only links to shades still in the cache count.
        builder.innerJoin(QueryBuilder.JoinCondition("shades", "_id", "dressing_shade_links", "shade_id"))
        builder.whereInArgs("dressing_shade_links", "dressing_id", dressingIds.size)
        builder.groupBy("dressing_shade_links", "dressing_id")
        // A zone shared by two dressings keeps one count per dressing.
        builder.query.append(",dressing_shade_links.zone_id")

        // Only the dressing ids are passed as arguments, because the shades join adds no
        // placeholder.
        val args = dressingIds.map { it.toString() }.toTypedArray()
        // The three LONGs are dressing_id, zone_id and the shade count, in select order.
        return contentStore.queryRows(builder.toString(), args, ColumnType.LONG, ColumnType.LONG, ColumnType.LONG)
    }

    private object ZonesMapper : Function<TypedValues, TableBatch> {
        override fun apply(zone: TypedValues): TableBatch {
            val values = ContentValueMaps()
            values.putLong("_id", zone.getLong("id"))
            values.putLong("catalog_id", zone.getLong("catalog_id"))
            values.putString("name", zone.getStringOrNull("name"))
            values.putString("reference", zone.getStringOrNull("reference"))
            values.putString("guidance", zone.getStringOrNull("guidance"))
            // The list is stored as a single string, and zonesFor returns it in that form as a
            // STRING column.
            values.putString("material_ids", Zone.materialIdsToString(zone.getStringList("material_ids")))
            // A missing position is stored as 0, so such zones come first under the CUSTOM sort.
            values.putLong("position", zone.getLongOrZero("position"))
            values.putString("config_target", zone.getStringOrNull("config_target"))
            values.putFloat("rotation_increment", zone.getFloat("rotation_increment"))
            return TableBatch("zones", arrayListOf(values))
        }
    }
}
