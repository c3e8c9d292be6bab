package app.core

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedCursor

/**
 * Database for configurator.
 */
interface DatabaseSession {

    /**
     * Signals a batch of operations will be processed.
     */
    fun beginSession()

    /**
     * Counts rows of [table] matching [selection].
     */
    fun countRows(table: String, selection: String?): Int

    /**
     * [countRows] (which deletes the matching rows) with the `?` placeholders of [selection] bound
     * to [args].
     */
    fun countRows(table: String, selection: String?, args: Array<String>): Int

    /**
     * Deletes all entries of table [name]
     */
    fun deleteRows(name: String)

    /**
     * Inserts a row in table [name]
     */
    fun insertRow(name: String, values: ContentValueMaps): Long

    /**
     * Ends a batch of operations.
     */
    fun endSession()

    /**
     * Aborts a batch of operations.
     */
    fun abortSession()

    /**
     * Inserts rows in tables
     */
    fun insertRows(tableBatches: List<TableBatch>): List<Long>

    /**
     * Inserts rows in database
     */
    fun upsertRow(name: String, values: ContentValueMaps): Long

    /**
     *
     * @param name       the name of the table
     * @return the cursor associated with the query.
     */
    fun queryRows(name: String, vararg selectColumns: TypedCursor.ColumnType): TypedCursor

    /**
     * [queryRows] with the `?` placeholders of [sql] bound to [args].
     */
    fun queryRows(sql: String, args: Array<String>, vararg selectColumns: TypedCursor.ColumnType): TypedCursor

    /**
     * Updates rows in table
     */
    fun updateRows(batches: List<TableBatch>, table: String?): Int

    /**
     * [updateRows] with the `?` placeholders of the where clause bound to [args].
     */
    fun updateRows(batches: List<TableBatch>, whereClause: String?, args: Array<String>): Int
}
