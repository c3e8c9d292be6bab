/*
 * Opens the local database at version 40 with foreign keys on, taking its schema from the
 * preferences component, and keeps the instance made by initInstance in the companion. Upgrades
 * from before version 37 first run the base upgrade. They then rewrite stored file paths in five
 * tables from the external files directory to the internal one. Each row's path columns are read
 * by _id, and the rewritten values are written back to that row.
 */
package app.cache.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.core.ComponentImpl
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import render.pbr.shaders.CursorUtils

class LocalDatabase(
    context: Context?
) : BaseSqliteHelper(
    context!!,
    ComponentImpl.instance!!.preferences,
    "local_database.db",
    40,
    true
) {
    companion object {
        var instance: LocalDatabase? = null

        /** Opens the database once, on the application context; [AppComponents] calls it at start. */
        fun initInstance(context: Context) {
            instance = LocalDatabase(context)
        }
    }

    // Rewrites the given path columns of a table, replacing one directory prefix with another
    fun migratePhotoPaths(
        prefixToStrip: String,
        prefixToAdd: String,
        tableName: String,
        vararg columnNames: String
    ) {
        // Cursor index 0 is _id and index i holds columnNames[i - 1]: for photo and original_photo
        // the types are LONG, STRING, STRING, and index 2 writes back to original_photo.
        val dataTypes = CursorUtils.mutableListOf(ColumnType.LONG)
        for (i in 1..columnNames.size) {
            dataTypes.add(ColumnType.STRING)
        }
        val columnOffset = 1
        val builder = QueryBuilder(100)
        builder.selectColumns(
            tableName,
            true,
            *arrayOf("_id", *columnNames)
        )
        builder.fromTables(tableName)
        val sql = builder.toString()
        queryRows(sql, *dataTypes.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                val values = ContentValueMaps()
                var hasStringValues = false
                for (i in 1..columnNames.size) {
                    val path = cursor.getString(i)
                    if (path != null) {
                        // String.replace rewrites every occurrence of prefixToStrip, not only a
                        // leading one; null paths are left out of the update.
                        val newPath = path.replace(prefixToStrip, prefixToAdd)
                        values.putString(columnNames[i - columnOffset], newPath)
                        hasStringValues = true
                    }
                }
                // Rows whose path columns are all null get no update; the rest are updated only
                // where _id matches their own.
                if (hasStringValues) {
                    updateRows(
                        CursorUtils.listOf(
                            TableBatch(
                                tableName,
                                CursorUtils.listOf(values)
                            )
                        ),
                        QueryBuilder.equalsLong(
                            tableName,
                            "_id",
                            cursor.getLongOrZero(0)
                        )
                    )
                }
            }
        }
    }

    override fun onUpgrade(
        database: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        super.onUpgrade(database, oldVersion, newVersion)
        if (oldVersion < 37) {
            // super.onUpgrade leaves transactionDatabase null and the database field isn't
            // assigned during construction, so it is set again for the queryRows and updateRows
            // calls inside migratePhotoPaths.
            transactionDatabase = database
            val externalFiles = context.getExternalFilesDir(null)
            if (externalFiles != null) {
                val oldPath = externalFiles.absolutePath
                if (oldPath != null) {
                    val newPath = context.filesDir.absolutePath
                    migratePhotoPaths(
                        oldPath, newPath, "project", "project_photo"
                    )
                    migratePhotoPaths(
                        oldPath, newPath, "user_capture", "photo", "original_photo"
                    )
                    migratePhotoPaths(
                        oldPath, newPath, "whitepage_capture", "photo", "original_photo"
                    )
                    migratePhotoPaths(
                        oldPath, newPath, "user_capture_mask", "mask_file"
                    )
                    migratePhotoPaths(
                        oldPath, newPath, "whitepage_capture_mask", "mask_file"
                    )
                }
            }
            transactionDatabase = null
        }
    }
}
