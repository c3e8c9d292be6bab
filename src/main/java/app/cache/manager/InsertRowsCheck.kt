/*
 * Upserts every row of every batch inside one transaction of the owner's database.
 */
package app.cache.manager

import app.database.query.TableBatch

internal class InsertRowsCheck(
    val owner: InsertRowsMapper,
    val rows: List<TableBatch>
) : Runnable {

    override fun run() {
        owner.database.runInTransaction {
            for (batch in rows) {
                for (values in batch.rows) {
                    val result = owner.database.getDatabase().upsertRow(batch.tableName, values)
                    // A result of zero or less throws and ends the transaction block; the message
                    // names the owning store's table rather than the batch's table.
                    if (result <= 0) throw IllegalStateException(
                        "No rows inserted ! " + owner.store.tableName
                    )
                }
            }
        }
    }
}
