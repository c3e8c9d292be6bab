/*
 * Casts the received value to a list of row maps and posts a job on the CacheLoader that inserts
 * the list into tableName as one TableBatch.
 */
package app.cache.accessory

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.tables.CacheLoader
import app.text.util.callback.ProjectCallback

class AccessoryListCallback<T>(
    response: String,
    val database: CacheLoader,
    val tableName: String,
) : ProjectCallback<Any?> {

    override fun call(value: Any?) {
        val data = value as List<ContentValueMaps>
        database.post {
            database.contentStore.insertRows(arrayListOf(TableBatch(tableName, data)))
        }
    }
}
