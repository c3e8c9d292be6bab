/*
 * Pairs the accessory_zone CREATE TABLE text from ConfigTargetTableSchema.createTable with an
 * IndexSql.createIndexSql string over object_type then object_id.
 */
package app.database.schema.accessory

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object AccessoryZoneTables {

    @JvmField
    val accessoryZoneCreate: String = ConfigTargetTableSchema.createTable("accessory_zone")

    @JvmField
    val accessoryZoneQuery: String = IndexSql.createIndexSql(
            "accessory_zone",
            QueryBuilder.SortOrder.ASC,
            "object_type",
            "object_id"
    )

}
