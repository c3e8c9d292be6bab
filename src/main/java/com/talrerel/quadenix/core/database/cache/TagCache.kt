/*
 * Builds a parameterized SQL query over the tags table and reads the rows of that query into
 * ServerTag objects. The query can be joined to tag_links to keep only the tags found on given
 * shades. tagsCursor and readTag go together: readTag relies on the column order that the query
 * selects.
 */
package com.talrerel.quadenix.core.database.cache

import app.data.db.DbCursor
import app.database.query.TypedCursor
import app.database.tables.TagTable
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.server.ServerTag

/**
 * Reads the tags of the catalog cache (tags table, linked to shades through tag_links).
 */
class TagCache(val table: TagTable) {

    /**
     * The tags of catalog [catalogId] (columns _id, catalog_id, name), only those carried by the
     * shades [filters] when it is not empty, in [sorting] order (by name, else by id).
     */
    fun tagsCursor(catalogId: Long, filters: Set<Long>, sorting: SortingOrder): DbCursor {
        // args collects the bound values in the same order as the ? placeholders appear in the
        // SQL.
        val args = ArrayList<String>()
        // DISTINCT keeps one row per tag when several of the filtered shades carry it.
        val sql = StringBuilder("SELECT DISTINCT tags._id, tags.catalog_id, tags.name FROM tags")
        if (filters.isNotEmpty()) {
            // The taggable type is bound before the shade ids, matching the order of its
            // placeholder.
            sql.append(" INNER JOIN tag_links ON tag_links.tag_id = tags._id AND tag_links.taggable_type = ?")
            args.add(Taggable.TaggableType.SHADES.dbValue)
            // There is one placeholder per id: for filters {4, 9} this appends "IN (?,?)" and
            // binds "4" and "9".
            sql.append(" AND tag_links.taggable_id IN (").append(filters.joinToString(",") { "?" }).append(")")
            filters.forEach { args.add(it.toString()) }
        }
        // The catalog condition follows the join in the SQL, so its argument is added last.
        sql.append(" WHERE tags.catalog_id = ?")
        args.add(catalogId.toString())
        sql.append(
            when (sorting) {
                // COLLATE NOCASE sorts names without regard to case.
                SortingOrder.NAME_ASC -> " ORDER BY tags.name COLLATE NOCASE ASC"
                SortingOrder.NAME_DESC -> " ORDER BY tags.name COLLATE NOCASE DESC"
                else -> " ORDER BY tags._id"
            }
        )
        // The column types match the three selected columns: _id and catalog_id as longs, name as
        // a string.
        return table.contentStore.queryRows(
            sql.toString(), args.toTypedArray(),
            TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.STRING,
        )
    }

    /**
     * The tag of the current row of a [tagsCursor] cursor. The tags table holds no category, so
     * the tag is uncategorized.
     */
    fun readTag(cursor: DbCursor): ServerTag = ServerTag(cursor.getLongOrZero(0), cursor.getString(2).orEmpty(), null)
}
