package app.lib.core.shared.logic.download

import app.database.query.QueryBuilder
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
        val ids = (answer["ids"] as List<*>).map { (it as Number).toLong() }
        if (ids.isNotEmpty()) {
            table.getFilesForIds(ids).forEach { it.delete() }
            val tableName = table.tableName
            val query = QueryBuilder(40)
            query.query.append("DELETE FROM ").append(tableName)
            query.whereIn(tableName, if (tableName == "documents") "internal_id" else "_id", ids)
            table.contentStore.deleteRows(query.toString())
            table.invalidate()
        }
    }
}
