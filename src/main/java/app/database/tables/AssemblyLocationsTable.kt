/*
 * Caches assembly locations in a local table: fetchRows turns each incoming record into a one-row
 * TableBatch through AssemblyLocationsMapper, and the query methods read that table back as typed
 * DbCursor rows. create builds the table, and load either drops it or empties it. queryLocations
 * and queryLocationsForFileables join the locations to link tables and to anchor documents, so a
 * location is returned only when both links exist. queryAssemblyLinks reads only the link and
 * accessories tables and counts links per location and assembly.
 */
package app.database.tables

import app.cache.StringTrimmer
import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.AssemblyLocationSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.schema.AssemblyLocationTables
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.assembly.LocationType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.AssemblyTags
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class AssemblyLocationsTable(cacheManager: CacheManager, dataType: DataLayer.DataType) : CacheLoader(cacheManager, dataType), AssemblyLocationSource {

    override val tableName = "assembly_locations"

    private object AssemblyLocationsMapper : Function<TypedValues, TableBatch> {

        override fun apply(from: TypedValues): TableBatch {
            // A location type that safeFromValue rejects with IllegalArgumentException yields a
            // batch with no rows, so that record is skipped rather than failing the stream.
            val locationType = try {
                LocationType.safeFromValue(from.getStringOrEmpty("location_type")).serverValue()
            } catch (e: IllegalArgumentException) {
                return TableBatch("assembly_locations", ArrayList())
            }

            // Most text fields and position come from the values returned by create(from), while
            // _id, internal_id and tags are read straight from the incoming record.
            val defaultValues = create(from)
            val builder = ContentValueMaps()
            // The batch always holds this single builder, so each incoming record maps to at most
            // one row.
            val rows = mutableListOf(builder)

            builder.putLong("_id", from.getLong("id"))
            builder.strings.put("location_type", locationType)
            // A null config_target stays null, because the safe calls skip the split and join.
            builder.putString("name", defaultValues.getStringOrNull("name"))
            // List values are re-joined with '|' after trimming each entry
            builder.putString("config_target", defaultValues.getStringOrNull("config_target")?.split('|')?.joinToString("|", transform = StringTrimmer))
            builder.putString("guidance", defaultValues.getStringOrNull("guidance"))
            builder.putString("zones_guidance", defaultValues.getStringOrNull("zone_guidance"))
            builder.putString("location_tab", defaultValues.getStringOrNull("location_tab"))
            builder.putString("zones_tab", defaultValues.getStringOrNull("zones_tab"))
            builder.putString("internal_id", from.getStringOrNull("internal_id"))
            // The tag list is stored as the single string built by AssemblyTags.tagsToString, so
            // it fits the TEXT column.
            builder.putString("tags", AssemblyTags.tagsToString(from.getStringList("tags")))
            builder.putDouble("position", defaultValues.getDouble("position"))

            return TableBatch("assembly_locations", rows)
        }

    }

    override fun create() {
        contentStore
            .execSQL("CREATE TABLE assembly_locations ("
                + "_id INTEGER PRIMARY KEY,"
                + "location_type TEXT,"
                + "name TEXT,"
                + "guidance TEXT,"
                + "zones_guidance TEXT,"
                + "location_tab TEXT,"
                + "zones_tab TEXT,"
                + "internal_id TEXT,"
                + "tags TEXT,"
                + "position INTEGER,"
                + "config_target TEXT"
                + " )")
        // The schema statement from AssemblyLocationTables runs right after the table is created,
        // in the same create call.
        contentStore
            .execSQL(AssemblyLocationTables.assemblyLocationsQuery)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Each result row is one combination of a location, one of its links to the given
     * configurations, and one anchor document of the given fileables, so one location can come
     * back several times.
     */
    override fun queryLocations(
        fileableType: String,
        fileableIds: Collection<Long>,
        configurationIds: Collection<Long>,
        order: SortingOrder
    ): DbCursor {
        val builder = QueryBuilder(600)
        builder.selectColumns("assembly_locations", true)
        builder.selectColumns("assembly_configuration", false, "override", "filterable", "auto_apply_everywhere", "auto_add", "removable", "rotatable", "allow_parent_rotation", "allow_shade_panel", "assembly_id")
        builder.selectColumns("documents", false, "fileable_id")

        builder.fromTables("assembly_locations")

        // Only links whose assembly_id is in configurationIds join, which drops locations that are
        // not linked to those configurations.
        val assemblyLinkJoin = QueryBuilder.JoinCondition("assembly_link", "location_id", "assembly_locations", "_id")
        assemblyLinkJoin.addIn("assembly_link", "assembly_id", configurationIds)
        builder.innerJoin(assemblyLinkJoin)

        val configurationJoin = QueryBuilder.JoinCondition("assembly_configuration", "assembly_id", "assembly_link", "assembly_id")
        // The second condition matches location_id as well as assembly_id, so each link picks up
        // the configuration row for that exact assembly and location pair.
        configurationJoin.whereEqualsColumn("assembly_configuration", "location_id", "assembly_link", "location_id")
        builder.innerJoin(configurationJoin)
        builder.innerJoin(QueryBuilder.JoinCondition("assembly_location_link", "location_id", "assembly_locations", "_id"))
        // Documents are reached through assembly_location_link and must match the fileable type,
        // one of the fileable ids and the file type anchor.
        val documentsJoin = QueryBuilder.JoinCondition("documents", "internal_id", "assembly_location_link", "document_id")
        documentsJoin.whereEqualsString("documents", "fileable_type", fileableType)
        documentsJoin.addIn("documents", "fileable_id", fileableIds)
        documentsJoin.whereEqualsString("documents", "file_type", "anchor")
        builder.innerJoin(documentsJoin)

        // Any order other than the three listed sorts by name ascending, the same as NAME.
        when (order) {
            SortingOrder.NAME -> builder.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.ASC)
            SortingOrder.REVERSE_NAME -> builder.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.REFERENCE -> builder.orderBy("assembly_locations", "position", QueryBuilder.SortOrder.ASC)
            else -> builder.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.ASC)
        }

        // The 21 types must follow the select order: 11 location columns in table order (position
        // read as LONG), then the 8 configuration flags as BOOLEAN, then assembly_id and
        // fileable_id as LONG; adding a selected column means adding its type at the same
        // position.
        return contentStore.queryRows(builder.toString(),
            ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.LONG,
            ColumnType.STRING, ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.BOOLEAN,
            ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.LONG,
            ColumnType.LONG)
    }

    override fun queryLocationsForFileables(fileableType: String, fileableIds: Collection<Long>): DbCursor {
        val builder = QueryBuilder(600)
        builder.selectColumns("assembly_locations", true, "_id", "tags")
        builder.selectColumns("documents", false, "fileable_id")

        builder.fromTables("assembly_locations")

        val locationLinkJoin = QueryBuilder.JoinCondition("assembly_location_link", "location_id", "assembly_locations", "_id")
        // Only locations whose type is the server value of LocationType.MALE are returned.
        locationLinkJoin.whereEqualsString("assembly_locations", "location_type", LocationType.MALE.serverValue())
        builder.innerJoin(locationLinkJoin)
        val documentsJoin = QueryBuilder.JoinCondition("documents", "internal_id", "assembly_location_link", "document_id")
        documentsJoin.whereEqualsString("documents", "fileable_type", fileableType)
        documentsJoin.addIn("documents", "fileable_id", fileableIds)
        documentsJoin.whereEqualsString("documents", "file_type", "anchor")
        builder.innerJoin(documentsJoin)

        builder.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.ASC)

        // The three types match _id, tags and fileable_id in that order.
        return contentStore.queryRows(builder.toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.LONG)
    }

    /**
     * Returns one row per pair of assembly and location, holding assembly_id, location_id and the
     * number of links in that pair.
     */
    override fun queryAssemblyLinks(assemblyIdCollection: Collection<Long>?): DbCursor {
        val builder = QueryBuilder(600)
        builder.selectColumns("assembly_link", false, "assembly_id", "location_id")
        builder.countColumn("assembly_link", "_id", false)
        builder.fromTables("assembly_link")

        // The inner join on accessories counts only links whose accessory_id matches a row in
        // accessories.
        builder.innerJoin(QueryBuilder.JoinCondition("accessories", "_id", "assembly_link", "accessory_id"))
        // The collection must not be null, because the !! operator throws NullPointerException
        // before any query runs.
        builder.whereIn("assembly_link", "assembly_id", assemblyIdCollection!!)
        // The raw append below must stay directly after groupBy so it extends this GROUP BY
        // clause. For example, location 7 linked to assemblies 1 and 2 gives two rows, (1, 7, n1)
        // and (2, 7, n2).
        builder.groupBy("assembly_link", "location_id")
        // A location shared by two assemblies keeps one count per assembly.
        builder.query.append(",assembly_link.assembly_id")

        return contentStore.queryRows(builder.toString(), ColumnType.LONG, ColumnType.LONG, ColumnType.LONG)
    }

    /**
     * When consistent is true the whole table is dropped. Otherwise all rows are deleted, because
     * the null condition matches every row, and the table itself is kept.
     */
    override fun load(consistent: Boolean) {
        if (consistent) {
            contentStore.execSQL("DROP TABLE IF EXISTS " + tableName)
        } else {
            contentStore.deleteRows(tableName, null)
        }
    }

    /**
     * Each incoming record is converted by the mapper one at a time, so the output keeps the order
     * and count of the input.
     */
    override fun fetchRows(call: ApiCall, items: Flowable<TypedValues>): Flowable<TableBatch> {
        return items.map(AssemblyLocationsMapper)
    }
}
