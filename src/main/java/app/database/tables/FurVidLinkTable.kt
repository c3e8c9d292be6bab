/*
 * Keeps the cached links between furniture and videos in the fur_vid_link table. create must run
 * before any rows are stored. fetchRows turns each server record into a batch through
 * FurVidLinkMapper. getByFurnitureIds reads the linked videos back by joining them to the videos
 * table. load either drops the table or empties it.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.FurnitureVideoLinkSource
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType.LONG
import app.database.query.TypedCursor.ColumnType.STRING
import app.database.query.TypedValues
import app.database.schema.FurVidLinkTables
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class FurVidLinkTable(manager: CacheManager, dataType: DataType) :
    CacheLoader(manager, dataType), FurnitureVideoLinkSource {
    override val tableName = "fur_vid_link"
    override val linkedTables: List<Pair2<String, String>> = emptyList()

    override fun create() {
        contentStore.execSQL(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,f_id INTEGER,v_id INTEGER )",
        )
        // Runs a second statement from FurVidLinkTables, and only after the table itself has been
        // created.
        contentStore.execSQL(FurVidLinkTables.furVidLinkQuery)
    }

    override fun fetchRows(
        call: ApiCall, content: Flowable<TypedValues>,
    ): Flowable<TableBatch> = content.map(FurVidLinkMapper)

    /**
     * Returns one row for each link whose f_id is in furnitureIds, with f_id first and the videos
     * columns after it. The six types follow that order: f_id, then _id, c_id, name, ref and pos
     * as VideosTable creates them. A change to either table needs a matching change in this type
     * list.
     */
    override fun getByFurnitureIds(furnitureIds: Collection<Long>): DbCursor = contentStore
        .queryRows(
            QueryBuilder(capacity = 80)
                .selectColumns(tableName, false, "f_id")
                .selectColumns("videos", false)
                .fromTables("videos")
                .innerJoin(
                    QueryBuilder.JoinCondition(tableName, "v_id", "videos", "_id")
                        .addIn(tableName, "f_id", furnitureIds)
                )
                .toString(),
            LONG, LONG, LONG, STRING, STRING, LONG,
        )

    override fun load(dropFirst: Boolean) {
        val contentManager = contentStore
        // true removes the whole table; false keeps the table and deletes its rows with no
        // condition.
        if (dropFirst) {
            contentManager.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            contentManager.deleteRows(tableName, null)
        }
    }
}
