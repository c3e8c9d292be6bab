/*
 * Gathers row ids from each given query into one set, then deletes those ids from the named table
 * through _id IN clauses.
 */
package app.database.query

import app.core.DatabaseSession
import app.text.util.CommonUtils

object DatabaseCleaner {
fun deleteItems(database: DatabaseSession, tableName: String, vararg tables : QueryBuilder) {
    // Being a set, an id returned by several queries is deleted only once.
    val allIds = mutableSetOf<Long>()
    for (table in tables) {
        database.queryRows(table.toString(), TypedCursor.ColumnType.LONG)
            .use {
                // An exception silently ends reading this cursor; ids read before it stay in the
                // set.
                try {
                    while (it.moveToNext())
                        allIds.add(it.getLongOrZero(0))
                } catch (ignored: Exception) {}
            }
        database.queryRows(table.toString(), TypedCursor.ColumnType.LONG).use {
            try {
                while (it.moveToNext())
                    allIds.add(it.getLongOrZero(0))
            } catch (ignored: Exception) {
            }
        }
    }
    if (allIds.isNotEmpty()) {
        println("Database cleaning : deleting ${allIds.size} items from $tableName" )
        // Each id list the partition call passes, sized by 50000, becomes one delete.
        CommonUtils.partition(allIds.toList(), 50000) { ids: List<Long> ->
            database.deleteRows(tableName, QueryBuilder.inClause(tableName, "_id", ids))
        }
    }
}
}
