/*
 * Mirrors furniture variants into a local furniture_variants table. create defines the schema,
 * load clears it by drop or by delete, and fetchRows maps each incoming record through a single
 * stateless mapper into a one-row batch.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class FurnitureVariantsTable(manager: CacheManager, type: DataType?) :
    CacheLoader(manager, type) {

    override val tableName: String get() {
        return "furniture_variants"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE furniture_variants (_id INTEGER PRIMARY KEY," +
                "reference TEXT," +
                "name TEXT," +
                "position INTEGER " +
                ")")
    }

    override fun fetchRows(
        call: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> {
        // Each record is mapped independently of the others, so one shared mapper object serves
        // every call.
        return content.map(FurnitureVariantRowMapper)
    }

    /**
     * With dropFirst the table is removed entirely; otherwise only its rows are deleted and the
     * schema is kept.
     */
    override fun load(dropFirst: Boolean) {
        if (dropFirst) {
            ResourceHelper.execSQL("DROP TABLE IF EXISTS ", "furniture_variants", contentStore)
        } else {
            contentStore.deleteRows("furniture_variants", null)
        }
    }

    private object FurnitureVariantRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(temporaryValues: TypedValues): TableBatch {
            val values: MutableList<ContentValueMaps> = java.util.ArrayList<ContentValueMaps>()
            val contentValues = ContentValueMaps()
            val cacheValues = CacheLoader.create(temporaryValues)
            // The server id becomes the row's primary key.
            contentValues.putLong("_id", temporaryValues.getLong("id"))
            // name is read from cacheValues and may be stored as null, while reference comes
            // straight from the raw record through getStringOrEmpty, so the two columns treat a
            // missing value differently.
            contentValues.strings.put("name", cacheValues.getStringOrNull("name"))
            contentValues.putString("reference", temporaryValues.getStringOrEmpty("reference"))
            contentValues.putDouble("position", cacheValues.getDouble("position"))
            values.add(contentValues)
            return TableBatch("furniture_variants", values)
        }
    }
}
