package app.core.sql

import app.database.query.QueryBuilder

/** Can turn column names and a sort order into a valid statement to create an index.  */
object IndexSql {

    /**
     * @return an sql expression ([String]) on how to create an index.
     * @throws IllegalArgumentException if [orderBy] is not supported
     */
    fun createIndexSql(tableName: String?, orderBy: QueryBuilder.SortOrder, vararg columns: String?): String {
        // Only ASC and DESC are accepted; any other order throws.
        var sortKeyword: String? = null
        when (orderBy) {
            QueryBuilder.SortOrder.ASC -> sortKeyword = " ASC"
            QueryBuilder.SortOrder.DESC -> sortKeyword = " DESC"
            else -> throw IllegalArgumentException("Unsuported order by : $orderBy")
        }

        val builder = StringBuilder()
        // The index name joins the table and every column with underscores, e.g. t, a, b gives
        // t_a_b_idx.
        builder.append("CREATE INDEX IF NOT EXISTS ").append(tableName).append("_")
        for (col in columns) {
            builder.append(col).append("_")
        }
        // append idx
        builder.append("idx").append(" ON ").append(tableName).append("(")
        // Stays false before the first column, so no comma precedes it.
        var refresh: Boolean? = false
        for (col in columns) {
            if (refresh!!) {
                builder.append(",")
            }
            builder.append(col)
            // Every column gets the same sort order, e.g. (a ASC,b ASC).
            builder.append(sortKeyword)
            refresh = true
        }
        builder.append(")")

        return builder.toString()
    }
}
