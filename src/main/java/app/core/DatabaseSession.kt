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
     * Deletes the rows of [table] matching [selection]; returns how many were deleted.
     */
    fun deleteRows(table: String, selection: String?): Int

    /**
     * [deleteRows] with the `?` placeholders of [selection] bound to [args].
     */
    fun deleteRows(table: String, selection: String?, args: Array<String>): Int

    /**
     * Executes the SQL statement [sql].
     */
    fun execSQL(sql: String)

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
