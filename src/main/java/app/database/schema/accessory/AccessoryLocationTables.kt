/*
 * Pairs the accessory_location CREATE TABLE text from ConfigTargetTableSchema.createTable with an
 * IndexSql.createIndexSql string over object_type then object_id.
 */
package app.database.schema.accessory

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object AccessoryLocationTables {

    @JvmField
    val accessoryLocationCreate: String = ConfigTargetTableSchema.createTable("accessory_location")

    @JvmField
    val accessoryLocationQuery: String = IndexSql.createIndexSql(
            "accessory_location",
            QueryBuilder.SortOrder.ASC,
            "object_type",
            "object_id"
    )

}
