/*
 * Stores each preference as one row, keyed by the key's ordinal, with the value as text.
 * putPreference writes or removes a row and observePreference reads it back. Both take the table
 * name from the caller, while createTables and dropTables handle only the preferences table.
 */
package app.cart.store

import app.configuration.accessory.PreferencesData
import app.core.sql.schema.PreferencesSchema
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TypedCursor.ColumnType
import app.storage.repo.PreferenceStore

/**
 * Database operator working on the preferences DB table: one row per key, the key stored as its
 * ordinal and the value as text.
 */
class PreferencesTable(store: StorageDatabase, dataType: DataType?) :
    Table(store, dataType), PreferenceStore {

    override fun createTables() {
        database.execSQL(PreferencesSchema.preferencesTableSql)
    }

    override fun dropTables() {
        database.execSQL("DROP TABLE IF EXISTS preferences")
    }

    /**
     * The key is UNIQUE, so the row is replaced rather than added; a null value deletes the row.
     */
    override fun putPreference(table: String, key: PreferencesData.Key, value: Any?) {
        if (value == null) {
            database.deleteRows(table, "key=?", arrayOf(key.ordinal.toString()))
            return
        }
        val values = ContentValueMaps()
        // The ordinal identifies the row, so reordering the Key entries makes stored rows answer
        // to other keys.
        values.putLong("key", key.ordinal.toLong())
        // Any value is stored through toString, so a reader gets text back and must parse it; true
        // is stored as "true".
        values.putString("value", value.toString())
        database.upsertRow(table, values)
    }

    /**
     * One STRING column holding the value, or no row when the key is not stored.
     */
    override fun observePreference(table: String, key: PreferencesData.Key): DbCursor =
        database.queryRows(
            QueryBuilder(40).apply {
                selectColumns(table, false, "value")
                fromTables(table)
                addCondition(table, "key", EQUAL, "?")
            }.toString(),
            arrayOf(key.ordinal.toString()),
            ColumnType.STRING
        )
}
