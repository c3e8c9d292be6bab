/*
 * Wraps Android's SQLiteOpenHelper as a DatabaseSession. It turns typed ContentValueMaps into
 * ContentValues for inserts, replaces and updates, runs raw SQL through a TypedCursor subclass,
 * and maps session calls onto SQLite transactions. Each operation gets its database from
 * getSQLiteDatabase, which prefers transactionDatabase over the database field.
 * transactionDatabase is set only while an open-helper callback runs. The constructor opens the
 * database itself, so onCreate, onUpgrade and onOpen run during construction.
 */
package app.cache.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.core.AppComponent
import app.core.DatabaseSession
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedCursor.ColumnType
import java.math.BigDecimal

open class BaseSqliteHelper(
    val context: Context,
    val baseDatabase: AppComponent,
    databaseName: String,
    databaseVersion: Int,
    enableForeignKeys: Boolean
) : SQLiteOpenHelper(
    context,
    databaseName,
    null,
    databaseVersion
), DatabaseSession {

    /**
     * Assigned from writableDatabase in init; while that call runs the callbacks this field is
     * still unassigned, which is why callbacks go through transactionDatabase.
     */
    val database: SQLiteDatabase
    val enableForeignKeys: Boolean

    // Set while a SQLiteOpenHelper callback runs, so work goes to the callback's database
    @JvmField
    var transactionDatabase: SQLiteDatabase? = null

    /**
     * enableForeignKeys and the attach come before writableDatabase because opening runs onOpen,
     * which reads enableForeignKeys, and may run onCreate, which calls into baseDatabase.
     */
    init {
        this.enableForeignKeys = enableForeignKeys
        baseDatabase.attachDatabase(this)
        database = writableDatabase
    }

    fun getSQLiteDatabase(): SQLiteDatabase {
        return transactionDatabase ?: database
    }

    // true inserts the row, false replaces an existing one
    fun insertRow(
        tableName: String,
        toInsert: ContentValueMaps,
        throwOnConflict: Boolean
    ): Long {
        val values = ContentValues()
        fillValues(toInsert, values)
        // insertOrThrow throws an SQLException on a constraint conflict; replaceOrThrow deletes
        // the conflicting row and inserts the new one; both return the new row ID.
        if (throwOnConflict) {
            return getSQLiteDatabase()
                .insertOrThrow(tableName, null, values)
        } else {
            return getSQLiteDatabase()
                .replaceOrThrow(tableName, null, values)
        }
    }

    /**
     * ContentValues.put overwrites, so a key present in two maps keeps the later map's value: a
     * key in both integers and strings ends up a string.
     */
    fun fillValues(
        maps: ContentValueMaps,
        values: ContentValues
    ) {
        for ((key, value) in maps.booleans) {
            values.put(key, value)
        }
        for ((key, value) in maps.doubles) {
            values.put(key, value)
        }
        for ((key, value) in maps.integers) {
            values.put(key, value)
        }
        for ((key, value) in maps.floats) {
            values.put(key, value)
        }
        for ((key, value) in maps.longs) {
            values.put(key, value)
        }
        for ((key, value) in maps.strings) {
            values.put(key, value)
        }
    }

    override fun onCreate(database: SQLiteDatabase) {
        transactionDatabase = database
        baseDatabase.onCreate()
        transactionDatabase = null
    }

    override fun onOpen(database: SQLiteDatabase) {
        transactionDatabase = database
        super.onOpen(database)
        // foreign_keys is a per-connection setting, so it is set on every open; read-only
        // databases are skipped.
        if (!database.isReadOnly && enableForeignKeys) {
            database.execSQL("PRAGMA foreign_keys=ON")
            database.execSQL("PRAGMA recursive_triggers=ON")
        }
        transactionDatabase = null
    }

    override fun onUpgrade(
        database: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        transactionDatabase = database
        // An in-range version change recreates the schema through onCreate on the same database,
        // and onCreate clears transactionDatabase before returning.
        if (baseDatabase.isInRange(oldVersion, newVersion)) {
            onCreate(database)
        }
        transactionDatabase = null
    }

    /**
     * endTransaction commits only if setTransactionSuccessful ran since beginTransaction, so a
     * committing session calls beginSession, endSession, then abortSession; abortSession without
     * endSession rolls back.
     */
    override fun beginSession() {
        getSQLiteDatabase().beginTransaction()
    }

    override fun endSession() {
        getSQLiteDatabase().setTransactionSuccessful()
    }

    override fun abortSession() {
        getSQLiteDatabase().endTransaction()
    }

    override fun execSQL(sqlStatement: String) {
        getSQLiteDatabase().execSQL(sqlStatement)
    }

    override fun upsertRow(
        tableName: String,
        toInsert: ContentValueMaps
    ): Long {
        return insertRow(tableName, toInsert, false)
    }

    override fun insertRow(
        tableName: String,
        toInsert: ContentValueMaps
    ): Long {
        return insertRow(tableName, toInsert, true)
    }

    /**
     * Row IDs come back in batch then row order; a conflict throws midway, and rows inserted
     * before it stay unless an enclosing session rolls back.
     */
    override fun insertRows(list: List<TableBatch>): List<Long> {
        val longValues: MutableList<Long> = ArrayList<Long>(2)
        for (tableRows in list) {
            val tableName = tableRows.tableName
            for (rowValues in tableRows.rows) {
                val values = ContentValues()
                fillValues(rowValues, values)
                longValues.add(
                    getSQLiteDatabase().insertOrThrow(
                        tableName,
                        null,
                        values
                    )
                )
            }
        }
        return longValues
    }

    override fun queryRows(
        sql: String,
        vararg dataTypes: ColumnType
    ): TypedCursor {
        return SqliteRowCursor(
            getSQLiteDatabase(),
            sql,
            dataTypes
        )
    }

    /**
     * Every row's values go to all rows matching the same whereClause, and the counts are summed:
     * two rows each matching three table rows return 6.
     */
    override fun updateRows(
        toUpdate: List<TableBatch>,
        whereClause: String?
    ): Int {
        var rowsUpdated = 0
        for (tableRows in toUpdate) {
            val tableName = tableRows.tableName
            for (rowValues in tableRows.rows) {
                val values = ContentValues()
                fillValues(rowValues, values)
                val valueToAdd = getSQLiteDatabase()
                    .update(
                        tableName,
                        values,
                        whereClause,
                        null
                    )
                rowsUpdated += valueToAdd
            }
        }
        return rowsUpdated
    }

    override fun deleteRows(
        tableName: String,
        whereClause: String?
    ): Int {
        return getSQLiteDatabase().delete(
            tableName,
            whereClause,
            null
        )
    }

    override fun deleteRows(tableName: String, whereClause: String?, args: Array<String>): Int =
        getSQLiteDatabase().delete(tableName, whereClause, args)

    override fun queryRows(sql: String, args: Array<String>, vararg dataTypes: ColumnType): TypedCursor =
        SqliteRowCursor(getSQLiteDatabase(), sql, dataTypes, args)

    override fun updateRows(toUpdate: List<TableBatch>, whereClause: String?, args: Array<String>): Int =
        toUpdate.sumOf { batch ->
            batch.rows.sumOf { row ->
                val values = ContentValues()
                fillValues(row, values)
                getSQLiteDatabase().update(batch.tableName, values, whereClause, args)
            }
        }

    /**
     * dataTypes is copied into a new array for TypedCursor, and the raw query runs at
     * construction; args stays null when the SQL has no placeholders.
     */
    class SqliteRowCursor(
        database: SQLiteDatabase, sql: String, dataTypes: Array<out ColumnType>, args: Array<String>? = null
    ) :
        TypedCursor(arrayOf(*dataTypes)) {
        val cursor: Cursor = database.rawQuery(sql, args)

        override fun getBigDecimal(index: Int): BigDecimal? {
            // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 stays 0.1
            return if (cursor.isNull(index)) null else BigDecimal.valueOf(cursor.getDouble(index))
        }

        /**
         * A new cursor sits before the first row, so the first call lands on row 0.
         */
        override fun hasNextRow(): Boolean {
            return cursor.moveToNext()
        }

        override fun close() {
            cursor.close()
        }
    }
}
