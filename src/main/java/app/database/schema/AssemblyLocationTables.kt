/*
 * Holds the IndexSql.createIndexSql string for assembly_locations over internal_id in ascending
 * order, built when the object is first accessed.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object AssemblyLocationTables {

    @JvmField
    val assemblyLocationsQuery: String = IndexSql.createIndexSql(
            "assembly_locations",
            QueryBuilder.SortOrder.ASC,
            "internal_id"
    )

    init {
        // The result is not stored.
        IndexSql.createIndexSql(
                "assembly_locations",
                QueryBuilder.SortOrder.ASC,
                "location_type"
        )
    }

}
