/*
 * Caches markers placed on photos. Each row holds x and y coordinates plus the furniture and the
 * trend the marker points to. fetchRows hands each record to the mapper, which builds a one-row
 * batch, and load drops or empties the table before a refill. The two indexes serve lookups by
 * furniture or by trend.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class PhotoPointOfInformationTable(cacheManager: CacheManager, t: DataType?)

    : CacheLoader(cacheManager, null) {
    override val tableName: String
        get() = "photo_points_of_information"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.execSQL("CREATE TABLE photo_points_of_information (" +
                "_id INTEGER PRIMARY KEY," +
                "x INTEGER," +
                "y INTEGER," +
                "furniture_id INTEGER," +
                "trend_id INTEGER " +
                ")")
        contentStore.execSQL(("CREATE INDEX photo_points_of_information_furniture_id_idx ON " +
                "photo_points_of_information(furniture_id ASC)")
        )
        contentStore.execSQL(("CREATE INDEX photo_points_of_information_trend_id_idx ON " +
                "photo_points_of_information(trend_id ASC)")
        )
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(PhotoPointOfInformationMapper)
    }

    override fun load(drop: Boolean) {
        if (drop)
            contentStore.execSQL("DROP TABLE IF EXISTS photo_points_of_information")
        else
            contentStore.deleteRows("photo_points_of_information", null)
    }

    /**
     * Every field name in the record matches its column name, except id, which goes to _id. A
     * record {id 4, x 120, y 80, furniture_id 9, trend_id 2} becomes the row (4, 120, 80, 9, 2).
     */
    internal object PhotoPointOfInformationMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValuesList = ArrayList<ContentValueMaps>()
            val content = ContentValueMaps()
            content.putLong("_id", theme.getLong("id"))
            content.putLong("x", theme.getLong("x"))
            content.putLong("y", theme.getLong("y"))
            content.putLong("furniture_id", theme.getLong("furniture_id"))
            content.putLong("trend_id", theme.getLong("trend_id"))
            contentValuesList.add(content)
            return TableBatch("photo_points_of_information", contentValuesList)
        }
    }
}
