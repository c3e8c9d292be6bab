/*
 * Caches downloaded shades in a local SQLite table and reads them back filtered by dressing and
 * zone. Each server row goes through ShadeMapper into one row of shades, and a config_choice side
 * table is created next to it for the optional choice filter. selectShades and queryAvailability
 * build their queries with the shared linkedShades join, which also returns the placeholder values
 * in the order its conditions were added. Any conditions added afterwards must append their values
 * to that same list, in the same order as their '?' marks appear in the SQL.
 */
package app.database.tables

import app.cache.StringTrimmer
import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.ShadeSource
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.QueryBuilder.ComparisonOperator.LIKE
import app.database.query.TypedCursor.ColumnType
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.ShadeTables
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Cache table of the shades (colours and materials). The shades_cc_search side table holds one
 * row per configuration choice of a shade, filled once the shades are written.
 */
class ShadeTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), ShadeSource {

    override val tableName: String
        get() = "shades"

    /**
     * No linked tables are declared for shades.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // The shades columns are declared in this order, and the twelve column types passed to
        // queryRows in selectShades must follow it.
        contentStore.execSQL("CREATE TABLE shades (_id INTEGER PRIMARY KEY,catalog_id INTEGER,reference TEXT,name TEXT,color TEXT,position INTEGER,price REAL,family TEXT,categories TEXT,config_choice TEXT,opacity_style TEXT,rotation_style TEXT )")
        // Each statement from ShadeTables runs right after its table is created, so the table
        // already exists when it runs.
        contentStore.execSQL(ShadeTables.shadesQuery)
        contentStore.execSQL("CREATE TABLE shades_cc_search (_id INTEGER,config_choice TEXT);")
        contentStore.execSQL(ShadeTables.shadesCcSearchQuery)
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        // The two tables are always dropped or emptied together.
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS shades")
            contentStore.execSQL("DROP TABLE IF EXISTS shades_cc_search")
        } else {
            contentStore.deleteRows("shades", null)
            contentStore.deleteRows("shades_cc_search", null)
        }
    }

    /**
     * Each downloaded row becomes exactly one batch through ShadeMapper.
     */
    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(ShadeMapper)
    }

    override fun selectShades(
        id: Long?,
        reference: String?,
        configChoice: String?,
        dressingId: Long,
        zoneId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        sorting: SortingOrder,
    ): DbCursor {
        // All shades columns are selected, which gives the twelve columns typed in the queryRows
        // call below.
        val builder = QueryBuilder(600).selectColumns("shades", true)
        val args = linkedShades(builder, id, reference, configChoice, dressingId, zoneId)
        // Tag groups act as AND, the tags of one group as OR.
        for (group in search.tags()) {
            // Each tag group adds its own EXISTS subquery, so a shade must match every group. The
            // IN list of a group gets one placeholder per tag.
            builder.whereExists(QueryBuilder(120)
                .selectColumns("tag_links", false, "_id")
                .fromTables("tag_links")
                .whereEqualsColumn("tag_links", "taggable_id", "shades", "_id")
                .addCondition("tag_links", "taggable_type", EQUAL, "?")
                .whereInArgs("tag_links", "tag_id", group.size))
            // For tags [[7],[3,4]], the values appended are the SHADES type value and "7", then
            // the type value again with "3" and "4". These follow the placeholders already
            // returned by linkedShades.
            args += Taggable.TaggableType.SHADES.dbValue
            args += group.map { it.toString() }
        }
        if (search.hasText()) {
            builder.andGroup(QueryBuilder.ConditionGroup(true)
                .addRaw("shades", "name", LIKE, "?")
                .addRaw("shades", "reference", LIKE, "?"))
            // The text is wrapped in % on both sides, so it matches anywhere in the value. It is
            // added twice, once for each LIKE placeholder.
            args += listOf("%${search.text()}%", "%${search.text()}%")
        }
        // Sort columns follow the declaration order of SortingOrder, as for the themes.
        when (sorting.ordinal) {
            // The branch is chosen by ordinal. Ordinal 1 sorts by position ascending, and every
            // ordinal other than 1, 5, 6 and 7 sorts by name ascending.
            1 -> builder.orderBy("shades", "position", QueryBuilder.SortOrder.ASC)
            5 -> builder.orderBy("shades", "name", QueryBuilder.SortOrder.DESC)
            6 -> builder.orderBy("shades", "price", QueryBuilder.SortOrder.ASC)
            7 -> builder.orderBy("shades", "price", QueryBuilder.SortOrder.DESC)
            else -> builder.orderBy("shades", "name", QueryBuilder.SortOrder.ASC)
        }
        return contentStore.queryRows(builder.toString(), args.toTypedArray(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.LONG, ColumnType.BIG_DECIMAL, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.STRING, ColumnType.STRING)
    }

    /**
     * Only the shade's existence is checked. The compatibility's containerId takes the place of
     * the dressing and its targetId the place of the zone.
     */
    override fun queryAvailability(id: Long?, reference: String?, configChoice: String?, instance: PartInstance): DbCursor {
        val compatibility = instance.compatibility()
        val linked = QueryBuilder(300).selectColumns("shades", true, "_id")
        val args = linkedShades(linked, id, reference, configChoice, compatibility.containerId, compatibility.targetId)
        // The linked subquery is wrapped in CASE WHEN EXISTS, so the cursor holds a single row
        // with 1 or 0, typed as a boolean.
        return contentStore.queryRows(
            " SELECT CAST(( CASE WHEN EXISTS ($linked) THEN 1 ELSE 0 END ) AS INTEGER)",
            args.toTypedArray(),
            ColumnType.BOOLEAN,
        )
    }

    /**
     * Adds to [builder] the shades linked to zone [zoneId] of dressing [dressingId], narrowed to
     * [id], [reference] and [configChoice] when given; returns the values of its placeholders.
     */
    private fun linkedShades(builder: QueryBuilder, id: Long?, reference: String?, configChoice: String?, dressingId: Long, zoneId: Long): MutableList<String> {
        // The dressing and zone conditions sit in the join itself. Their two values therefore
        // always come first in the returned list.
        builder.fromTables("shades")
            .innerJoin(QueryBuilder.JoinCondition("dressing_shade_links", "shade_id", "shades", "_id")
                .addCondition("dressing_shade_links", "dressing_id", EQUAL, "?")
                .addCondition("dressing_shade_links", "zone_id", EQUAL, "?"))
        // The side-table join is added only when a choice is given. This makes its placeholder
        // third, ahead of the id and reference conditions.
        configChoice?.let {
            builder.innerJoin(QueryBuilder.JoinCondition("shades_cc_search", "_id", "shades", "_id")
                .addCondition("shades_cc_search", "config_choice", EQUAL, "?"))
        }
        id?.let { builder.addCondition("shades", "_id", EQUAL, "?") }
        reference?.let { builder.addCondition("shades", "reference", EQUAL, "?") }
        // listOfNotNull drops exactly the values whose conditions were skipped. For example,
        // dressing 5, zone 1, no choice, id 3 and no reference gives ["5", "1", "3"].
        return listOfNotNull(dressingId.toString(), zoneId.toString(), configChoice, id?.toString(), reference).toMutableList()
    }

    override fun createSearchTables() {
        zzds.o0(contentStore, "shades", "shades_cc_search", "config_choice")
    }

    private object ShadeMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // Texts and prices in the catalog's language when the shade carries translations.
            val translation = CacheLoader.create(row)
            // The server's id becomes the local _id, which is what the tag_links and side-table
            // joins compare against.
            values.putLong("_id", row.getLong("id"))
            values.putLong("catalog_id", row.getLong("catalog_id"))
            values.putString("reference", row.getStringOrNull("reference"))
            values.putString("name", translation.getStringOrNull("name"))
            values.putString("color", row.getStringOrNull("color"))
            // A missing position is stored as 0, so such shades sort first when ordered by
            // position.
            values.putLong("position", row.getLongOrZero("position"))
            values.putDouble("price", translation.getDoubleOrNull("price"))
            values.putString("family", row.getStringOrNull("family"))
            values.putString("categories", row.getStringOrNull("categories"))
            values.putString("config_choice", row.getStringOrNull("config_choice"))
            values.putString("opacity_style", row.getStringOrNull("opacity_style"))
            values.putString("rotation_style", row.getStringOrNull("rotation_style"))
            // The batch holds only the shades row; nothing is written to shades_cc_search here.
            return TableBatch("shades", arrayListOf(values))
        }
    }
}
