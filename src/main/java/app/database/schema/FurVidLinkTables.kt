/*
 * Holds the IndexSql.createIndexSql string for fur_vid_link over v_id then f_id, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object FurVidLinkTables {

    @JvmField
    val furVidLinkQuery: String = IndexSql.createIndexSql(
            "fur_vid_link",
            QueryBuilder.SortOrder.ASC,
            "v_id",
            "f_id"
    )

}
