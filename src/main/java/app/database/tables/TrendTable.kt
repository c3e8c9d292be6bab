/*
 * Keeps the trends table, which holds only an id and a position per trend, and rebuilds full Trend
 * objects from it. fetchRows maps each incoming record into a one-row batch. queryTrends returns a
 * two-column cursor over all trends or a single one. readTrend turns the cursor's current row into
 * a Trend by loading its photo points from the photo points table and asking the data layer to
 * attach its photo. TrendSubscription chains queryTrends and readTrend to stream trends.
 */
package app.database.tables

import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.core.ComponentAccess
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.cache.manager.CacheManager.CacheType
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.quadenix.core.model.objects.server.Trend
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class TrendTable(manager: CacheManager, type: DataType?) :
    CacheLoader(manager, null) {

    override val tableName: String get() {
        return "trends"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        // execSQL is used here to execute the CREATE TABLE statement.
        contentStore.execSQL("CREATE TABLE trends (_id INTEGER PRIMARY KEY," +
                "position INTEGER " +
                ")")
    }

    override fun fetchRows(
        call: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> {
        return content.map(TrendRowMapper)
    }

    override fun load(dropFirst: Boolean) {
        if (dropFirst) {
            ResourceHelper.execSQL("DROP TABLE IF EXISTS ", "trends", contentStore)
        } else {
            contentStore.deleteRows("trends", null)
        }
    }

    /** Queries trends table. */
    fun queryTrends(trendId: Long?): TypedCursor {
        val qb = QueryBuilder(50)
        qb.selectColumns("trends", false)
        qb.fromTables("trends")
        // A null trendId leaves the query unfiltered, so every trend is returned.
        if (trendId != null) {
            qb.whereEquals("trends", "_id", trendId)
        }
        // The two LONG types are read by index in readTrend, where column 0 is the id and column 1
        // the position.
        return contentStore.queryRows(
            qb.toString(),
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.LONG
        )
    }

    /** Reads a Trend and its PhotoPointOfInformation currently hovered on cursor. */
    fun readTrend(trendCursor: TypedCursor): Trend? {
        val id = trendCursor.getLongOrZero(0)
        val position = trendCursor.getLongOrZero(1)
        // The photo points live in another cache's table, fetched from the global store.
        // instance!! throws if ComponentAccess has no instance yet.
        val ppoiTable = ComponentAccess.instance!!.store
            .getCache(CacheType.PPOIS) as PhotoPointOfInformationTable
        val ppois: MutableList<PhotoPointOfInformation?> = ArrayList<PhotoPointOfInformation?>()
        val qb = QueryBuilder(200)
        // All columns are selected and read by position as five ints, so the constructor arguments
        // below depend on the column order of photo_points_of_information.
        qb.selectColumns("photo_points_of_information", true)
        qb.fromTables("photo_points_of_information")
        qb.whereEquals("photo_points_of_information", "trend_id", id)
        ppoiTable.contentStore.queryRows(
            qb.toString(),
            TypedCursor.ColumnType.INT,
            TypedCursor.ColumnType.INT,
            TypedCursor.ColumnType.INT,
            TypedCursor.ColumnType.INT,
            TypedCursor.ColumnType.INT
        ).use { it ->
            while (it.moveToNext()) {
                ppois.add(
                    PhotoPointOfInformation(
                        it.getIntOrZero(0),
                        it.getIntOrZero(1),
                        it.getIntOrZero(2),
                        it.getIntOrZero(3),
                        it.getIntOrZero(4)
                    )
                )
            }
        }
        val trend = Trend(id, position, ppois)
        // fillPhoto is relied on to set the photo. A trend still without one is returned as null,
        // so TrendSubscription skips it.
        DataLayer.instance!!.trendData().fillPhoto(trend)
        return if (trend.photo() == null) null else trend
    }

    private object TrendRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(values: TypedValues): TableBatch {
            val batchValues = ContentValueMaps()
            val batch: MutableList<ContentValueMaps> = java.util.ArrayList<ContentValueMaps>()
            // position falls back through getLongOrZero, unlike id, which is read with plain
            // getLong.
            batchValues.putLong("_id", values.getLong("id"))
            batchValues.putLong(
                "position",
                values.getLongOrZero("position")
            )
            batch.add(batchValues)
            return TableBatch("trends", batch)
        }
    }
}
