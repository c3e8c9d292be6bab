/*
 * Turns the removed-ids answer into a Completable that deletes when it is subscribed, not when
 * apply runs.
 */
package app.lib.core.shared.logic.download

import app.database.tables.CacheLoader
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

/**
 * Removes from a cache table the rows whose ids the server answered as removed (`ids`), with the
 * files of those rows. Documents are keyed by their server id (`internal_id`), the other tables by
 * `_id`, as `CacheManager.getIdsFromTable` reads them.
 */
class RemoveRowsMapper(private val table: CacheLoader) : Function<Map<String, Any>, Completable> {

    override fun apply(answer: Map<String, Any>): Completable = Completable.fromAction {
        // Ids may come as any number type; a missing ids key throws when the Completable runs.
        val ids = (answer["ids"] as List<*>).map { (it as Number).toLong() }
        // An empty list does nothing, not even invalidate.
        if (ids.isNotEmpty()) {
            // Files go first, while the rows that name them still exist.
            table.getFilesForIds(ids).forEach { it.delete() }
            val column = if (table.tableName == "documents") "internal_id" else "_id"
            // SQLite before 3.32 (Android 11 and older) binds at most 999 values to a statement.
            for (chunk in ids.chunked(999)) {
                // For example, 2500 ids run as three deletes of 999, 999 and 502 values, each with
                // as many placeholders.
                val placeholders = List(chunk.size) { "?" }.joinToString(",")
                table.contentStore.deleteRows(table.tableName, "$column IN($placeholders)", chunk.map { it.toString() }.toTypedArray())
            }
            // Invalidated once, after all the chunks.
            table.invalidate()
        }
    }
}
