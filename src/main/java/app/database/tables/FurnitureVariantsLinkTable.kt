/*
 * Keeps the cached links between furniture and their variants, each with an is_default flag, in
 * furniture_variants_link. create builds the table and then runs a second statement. fetchRows
 * maps each server record through FurnitureVariantsLinkMapper. getByFurnitureIds joins the links
 * to furniture_variants. load drops the table or clears its rows.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.FurnitureVariantLinkSource
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType.BOOLEAN
import app.database.query.TypedCursor.ColumnType.LONG
import app.database.query.TypedCursor.ColumnType.STRING
import app.database.query.TypedValues
import app.database.schema.FurnitureVariantsLinkTables
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class FurnitureVariantsLinkTable(manager: CacheManager, dataType: DataType) :
    CacheLoader(manager, dataType), FurnitureVariantLinkSource {
    override val tableName: String = "furniture_variants_link"
    override val linkedTables: List<Pair2<String, String>> = emptyList()

    override fun create() {
        contentStore
            .execSQL(
                "CREATE TABLE $tableName (" +
                        "_id INTEGER PRIMARY KEY," +
                        "furniture_id INTEGER," +
                        "variant_id INTEGER," +
                        "is_default BOOLEAN" +
                        " )"
            )

        // Runs the statement from FurnitureVariantsLinkTables, and only once the table exists.
        contentStore.execSQL(FurnitureVariantsLinkTables.furnitureVariantsLinkQuery)
    }

    override fun fetchRows(
        call: ApiCall, content: Flowable<TypedValues>,
    ): Flowable<TableBatch> = content.map(FurnitureVariantsLinkMapper)

    /**
     * Returns furniture_id and is_default for each link whose furniture_id is in furnitureIds,
     * followed by the furniture_variants columns joined on variant_id. LONG and BOOLEAN cover the
     * two link columns. The last four types must match the column order of furniture_variants, so
     * a change to that table needs a change here.
     */
    override fun getByFurnitureIds(furnitureIds: Collection<Long>): DbCursor = contentStore
        .queryRows(
            QueryBuilder(capacity = 80)
                .selectColumns(tableName, false, "furniture_id", "is_default")
                .selectColumns("furniture_variants", false)
                .fromTables("furniture_variants")
                .innerJoin(
                    QueryBuilder.JoinCondition(
                        tableName,
                        "variant_id",
                        "furniture_variants",
                        "_id"
                    ).addIn(tableName, "furniture_id", furnitureIds)
                )
                .toString(),
            LONG, BOOLEAN, LONG, STRING, STRING, LONG,
        )

    override fun load(dropFirst: Boolean) {
        val contentManager = contentStore
        // true removes the table itself; false keeps it and deletes every row through a delete
        // with no condition.
        if (dropFirst) {
            contentManager.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            contentManager.deleteRows(tableName, null)
        }
    }
}
