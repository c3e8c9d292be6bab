/*
 * Maps one search response, given as TypedValues, to a TempRawData batch with one row per entry of
 * "results". Each row carries the category id from the API call's payload. Columns hold id,
 * category, reference, name, description and image id, in the order FurnitureEmitter reads them.
 */
package app.cache.query

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.functions.Function

internal class ResultsMapper<T : Any, R : Any>(
    val apiCall: ApiCall
) : Function<T, R> {

    override fun apply(value: T): R {
        val root = value as TypedValues
        val rawData = ArrayList<ContentValueMaps>()

        // The payload must hold a non-null Long under CATEGORY_KEY, or the cast throws.
        val categoryTagId = apiCall.payload["CATEGORY_KEY"] as Long

        val results = root.getMapList<Any>("results")
        for (m in results) {
            val item = TypedValues(m, false)
            val row = ContentValueMaps()
            row.putLong("raw_long_1", item.getLong("id"))
            row.putLong("raw_long_2", categoryTagId)
            row.putString("raw_string_1", item.getStringOrNull("reference"))
            row.putString("raw_string_2", item.getStringOrNull("name_object"))
            row.putString("raw_string_3", item.getStringOrNull("commercialDescription"))
            row.putString("raw_string_4", item.getStringOrNull("bm3UUID"))

            rawData.add(row)
        }

        @Suppress("UNCHECKED_CAST")
        return TableBatch("TempRawData", rawData) as R
    }
}
