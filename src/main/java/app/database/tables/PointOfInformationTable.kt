/*
 * Owns two tables filled from the same incoming records: points of information, and links that map
 * each point to internal_poi strings. fetchRows turns each record into two batches, one per table,
 * and load clears or drops both tables together. The companion reader builds a PointOfInformation
 * from a cursor row and saves it to the data layer store. PointOfInformationSubscription relies on
 * it to turn query rows into emitted objects.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class PointOfInformationTable(cacheManager: CacheManager, t: DataType?)

    : CacheLoader(cacheManager, t) {
    override val tableName: String
        get() = "points_of_information"

    /**
     * Names the link table that this loader also fills, and its poi_id column, which holds the _id
     * of a points_of_information row.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = listOf(Pair2("point_of_information_links", "poi_id"))

    /**
     * All schema statements go through execSQL, which here carries raw DDL as well as deletes.
     */
    override fun create() {
        contentStore.execSQL("CREATE TABLE points_of_information (" +
                "_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "description VARCHAR," +
                "catalog_id INTEGER " +
                ")")
        contentStore.execSQL(("CREATE INDEX points_of_information_catalog_id_idx ON " +
                "points_of_information(catalog_id ASC)")
        )
        contentStore.execSQL("CREATE TABLE point_of_information_links (" +
                "_id INTEGER PRIMARY KEY," +
                "poi_id INTEGER," +
                "internal_poi VARCHAR " +
                ")")
        contentStore.execSQL(("CREATE INDEX point_of_information_links_poi_id_idx ON " +
                "point_of_information_links(poi_id ASC)")
        )
        contentStore.execSQL(("CREATE INDEX point_of_information_links_internal_poi_idx ON " +
                "point_of_information_links(internal_poi ASC)")
        )
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // Uses flatMap because each record yields two batches. Errors are not delayed, so one
        // failing record ends the stream.
        return content.flatMap(PointOfInformationMapper, false, Flowable.bufferSize(), Flowable.bufferSize())
    }

    /**
     * Both tables go through the same flag, so link rows are cleared or dropped together with the
     * points they refer to.
     */
    override fun load(drop: Boolean) {
        if (drop)
            contentStore.execSQL("DROP TABLE IF EXISTS points_of_information")
        else
            contentStore.deleteRows("points_of_information", null)
        if (drop)
            contentStore.execSQL("DROP TABLE IF EXISTS point_of_information_links")
        else
            contentStore.deleteRows("point_of_information_links", null)
    }

    internal object PointOfInformationMapper : Function<TypedValues, Flowable<TableBatch>> {
        override fun apply(theme: TypedValues): Flowable<TableBatch> {
            val mainTableContentValues = ArrayList<ContentValueMaps>()
            val linksTableContentValues = ArrayList<ContentValueMaps>()
            val content = ContentValueMaps()
            // The id is required. If it is missing, !! throws here, and the exception reaches the
            // stream as an error.
            val poiId = theme.getLong("id")!!
            content.putLong("_id", poiId)
            content.putString("name", theme.getStringOrNull("name"))
            content.putString("description", theme.getStringOrNull("description"))
            content.putLong("catalog_id", theme.getLong("catalog_id"))
            mainTableContentValues.add(content)

            // Each internal_poi string becomes one link row carrying the point's id, and _id is
            // not set. For id 7 with ["a","b"], the link batch holds (7,"a") and (7,"b"). An empty
            // list gives an empty link batch, which is still emitted.
            for (link in theme.getStringList("internal_pois")) {
                val linkContent = ContentValueMaps()
                linkContent.putLong("poi_id", poiId)
                linkContent.putString("internal_poi", link)
                linksTableContentValues.add(linkContent)
            }
            return Flowable.fromArray(
                    TableBatch("points_of_information", mainTableContentValues),
                    TableBatch("point_of_information_links", linksTableContentValues)
            )
        }
    }

    companion object {
        /**
         * Missing values fall back to zero or an empty string, column 3 is read as an int, and the
         * link list starts empty. Each object is saved to the data layer store before it is
         * returned.
         */
        fun readPointOfInformation(table: PointOfInformationTable, t: TypedCursor): PointOfInformation {
            val pointOfInfo = PointOfInformation(
                    t.getLongOrZero(0),
                    t.getStringOrEmpty(1),
                    t.getStringOrEmpty(2),
                    t.getIntOrZero(3),
                    ArrayList()
            )
            DataLayer.instance!!.store().save(pointOfInfo)
            return pointOfInfo
        }
    }
}
