/*
 * Shared helpers that the photo and video version tables use to work on the documents table.
 * insertDocuments writes each version's file data into the document row whose _id is the map key.
 * buildDocumentQuery selects version rows from a given table and joins the documents table twice:
 * once for the document of the versioned item, and once for the document of the version itself.
 */
package app.cache.document

import app.core.DatabaseSession
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.PhotoVersionSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.tables.DocumentTable
import render.pbr.shaders.CursorUtils

internal object DocumentHelper {
    fun insertDocuments(
        database: DatabaseSession,
        map: Map<Long, PhotoVersionSource.Item>
    ) {
        // Each map entry issues a separate updateRows call, filtered to the documents row whose
        // _id equals the key, so an empty map writes nothing.
        map.forEach { (id: Long, version: PhotoVersionSource.Item) ->
            val values = ContentValueMaps().apply {
                putString("url", version.url)
                putString("directory", version.directory)
                putLong("size", version.size)
                // The url, directory and size now describe the version's file, so the row is
                // marked as not downloaded.
                putBoolean("downloaded", false)
            }
            val batch = TableBatch("documents", CursorUtils.singletonList(values))
            val whereClause = QueryBuilder.equalsLong("documents", "_id", id)
            database.updateRows(CursorUtils.singletonList(batch), whereClause)
        }
    }

    fun buildDocumentQuery(
        database: DatabaseSession,
        join: String,
        fileableType: String,
        documentType: String
    ): DbCursor {
        // The selected columns are catalog_id, lang_id and orientation from the version table,
        // then url, directory and size from version_documents, then every column in
        // DOCUMENT_COLUMNS from item_documents. The column types passed below must keep this same
        // order.
        return QueryBuilder(300).apply {
            selectColumns(join, true, "catalog_id", "lang_id", "orientation")
            selectColumns("version_documents", true, "url", "directory", "size")
            selectColumns("item_documents", true, *DocumentTable.DOCUMENT_COLUMNS)
            fromTables(join)
            // The document of the versioned item, whose row gets the version's file.
            innerJoin(
                QueryBuilder.JoinCondition("documents", "item_documents", "fileable_id", join, "fileable_id")
                    .apply {
                        whereEqualsString("item_documents", "file_type", fileableType)
                        whereEqualsColumn("item_documents", "fileable_type", join, "fileable_type")
                    }
            )
            // The document of the version itself, holding the file to use.
            innerJoin(
                QueryBuilder.JoinCondition("documents", "version_documents", "fileable_id", join, "_id")
                    .apply {
                        whereEqualsString("version_documents", "file_type", fileableType)
                        whereEqualsString("version_documents", "fileable_type", documentType)
                    }
            )
        }.run {
            // The types line up with the selected columns in order: LONG for catalog_id, LONG for
            // lang_id, STRING for orientation, url and directory, LONG for size, then COLUMN_TYPES
            // for the document columns. countColumn is only the LONG type reused for lang_id and
            // size.
            val countColumn = TypedCursor.ColumnType.LONG
            database.queryRows(
                toString(),
                TypedCursor.ColumnType.LONG,
                countColumn,
                TypedCursor.ColumnType.STRING,
                TypedCursor.ColumnType.STRING,
                TypedCursor.ColumnType.STRING,
                countColumn,
                *DocumentTable.COLUMN_TYPES
            )
        }
    }
}
