/*
 * Defines the videos table and fills it from server records through VideosMapper. load drops the
 * table or empties it. FurVidLinkTable joins these five columns and reads them as LONG, LONG,
 * STRING, STRING, LONG in creation order.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class VideosTable(manager: CacheManager, dataType: DataType?) : CacheLoader(manager, null) {
    override val tableName = "videos"

    override val linkedTables: List<Pair2<String, String>> = emptyList()

    override fun create() {
        // Changing the column order here also changes what FurVidLinkTable.getByFurnitureIds must
        // list as types.
        contentStore.execSQL(
            "CREATE TABLE $tableName (" +
                    "_id INTEGER PRIMARY KEY," +
                    "c_id INTEGER," +
                    "name VARCHAR," +
                    "ref VARCHAR," +
                    "pos INTEGER" +
                    " )",
        )
    }

    override fun fetchRows(
        call: ApiCall, content: Flowable<TypedValues>,
    ): Flowable<TableBatch> = content.map(VideosMapper)

    override fun load(dropFirst: Boolean) {
        val contentManager = contentStore
        // true removes the table; false keeps it and deletes all rows with no condition.
        if (dropFirst) {
            contentManager.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            contentManager.deleteRows(tableName, null)
        }
    }
}
