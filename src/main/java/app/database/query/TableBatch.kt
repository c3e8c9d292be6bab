/*
 * Pairs a target table name with the rows to write there.
 */
package app.database.query

class TableBatch(
    val tableName: String,
    val rows: List<ContentValueMaps>
)
