/*
 * Gathers the SQL for the documents table and its documents_temp counterpart. Both CREATE TABLE
 * strings come from DocumentTableSchema.createTable, so the two tables share columns and the
 * UNIQUE rule, while their indexes differ: four IndexSql.createIndexSql strings for documents, one
 * for documents_temp. Each value is computed once, when its object is first accessed.
 */
package app.database.schema

import com.google.common.base.Joiner
import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object DocumentTables {

    /**
     * Identical to DocumentTempTables.documentsTempCreate apart from the table name.
     */
    @JvmField
    val documentsCreate: String = DocumentTableSchema.createTable("documents")

    /**
     * Covers fileable_id, file_type and fileable_type; documentsFileQuery indexes the same columns
     * led by file_type, and a composite index only helps queries that constrain its leading
     * column.
     */
    @JvmField
    val documentsFileableQuery: String = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "fileable_id",
            "file_type",
            "fileable_type"
    )

    @JvmField
    val documentsFileQuery: String = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "file_type",
            "fileable_type",
            "fileable_id"
    )

    @JvmField
    val documentsDownloadedQuery: String = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "downloaded",
            "ignored"
    )

    @JvmField
    val documentsInternalQuery: String = IndexSql.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "internal_id",
            "internal_type"
    )

    object DocumentTableSchema {

        /**
         * Builds the documents table schema under the given name, so the temporary table can
         * share it.
         */
        @JvmStatic
        fun createTable(tableName: String): String {
            val sql = StringBuilder()
            // The name is appended unquoted; for documents the finished text reads CREATE TABLE
            // documents (_id INTEGER PRIMARY KEY,internal_id INTEGER,...,last_modification
            // DATETIME, UNIQUE (internal_type,fileable_type,internal_id) ON CONFLICT ABORT  ).
            sql.append("CREATE TABLE ").append(tableName).append(" (")
            sql.append("_id").append(" INTEGER")
            sql.append(" PRIMARY KEY").append(",").append("internal_id").append(" INTEGER")
            sql.append(",").append("internal_type").append(" TEXT").append(",")
            sql.append("url").append(" VARCHAR").append(",").append("size")
            sql.append(" INTEGER").append(",").append("position").append(" INTEGER")
            sql.append(",").append("fileable_id").append(" INTEGER").append(",")
            sql.append("fileable_type").append(" VARCHAR").append(",").append("file_type")
            sql.append(" VARCHAR").append(",").append("directory").append(" VARCHAR")
            // downloaded and ignored are the only NOT NULL columns here, so every inserted row
            // needs values for both.
            sql.append(",").append("downloaded").append(" BOOLEAN").append(" NOT NULL")
            sql.append(",").append("ignored").append(" BOOLEAN").append(" NOT NULL")
            sql.append(",").append("last_modification").append(" DATETIME").append(",")
            val uniqueColumns = arrayOf("internal_type", "fileable_type", "internal_id")
            val unique = StringBuilder(" UNIQUE (")
            Joiner.on(',').appendTo(unique, listOf(*uniqueColumns))
            // ON CONFLICT ABORT makes an insert that repeats an existing internal_type,
            // fileable_type, internal_id triple fail; fileable_id is not part of that key.
            val uniqueClause = unique.append(") ON CONFLICT ABORT ").toString()
            return sql.append(uniqueClause).append(" )").toString()
        }
    }

    /** Table and index schemas for the temporary table. */
    object DocumentTempTables {

        @JvmField
        val documentsTempCreate: String = DocumentTableSchema.createTable("documents_temp")

        /**
         * Only this index includes last_modification, placed after the internal_id, internal_type
         * pair.
         */
        @JvmField
        val documentsTempQuery: String = IndexSql.createIndexSql(
                "documents_temp",
                QueryBuilder.SortOrder.ASC,
                "internal_id",
                "internal_type",
                "last_modification"
        )

    }

}
