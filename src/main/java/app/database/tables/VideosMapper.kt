/*
 * Turns one server video record into a batch holding exactly one row for the videos table.
 * VideosTable.fetchRows applies it to each record.
 */
package app.database.tables

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import io.reactivex.rxjava3.functions.Function

object VideosMapper : Function<TypedValues, TableBatch> {
    override fun apply(typedValues: TypedValues): TableBatch {
        val result = mutableListOf<ContentValueMaps>()
        // catalog_id, name and position are read from the object that CacheLoader.create builds
        // from the record. id and reference come straight from the record.
        val metaData = CacheLoader.create(typedValues)
        result +=
            ContentValueMaps().apply {
                putLong("_id", typedValues.getLong("id"))
                putString("c_id", metaData.getStringOrNull("catalog_id"))
                putString("name", metaData.getStringOrNull("name"))
                putString("ref", typedValues.getStringOrNull("reference"))
                putDouble("pos", metaData.getDouble("position"))
            }

        return TableBatch("videos", result)
    }
}
