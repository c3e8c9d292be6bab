/*
 * Turns a table name into a CREATE TABLE statement with a fixed column list, appending the name
 * unquoted.
 */
package app.database.schema.accessory

object ConfigTargetTableSchema {

    /** Builds the table schema shared by the accessory location and zone tables. */
    @JvmStatic
    fun createTable(tableName: String): String {
        val sql = StringBuilder()
        sql.append("CREATE TABLE ").append(tableName).append(" (")
        sql.append("_id").append(" INTEGER")
        sql.append(" PRIMARY KEY").append(",").append("object_id").append(" INTEGER")
        sql.append(" NOT NULL").append(",").append("object_type").append(" TEXT")
        sql.append(" NOT NULL").append(",").append("target_id").append(" INTEGER")
        sql.append(" NOT NULL").append(",").append("name").append(" TEXT")
        sql.append(",").append("guidance").append(" TEXT").append(",")
        sql.append("config_target").append(" TEXT").append(",").append("rotation_increment")
        // For accessory_zone the result ends with config_target TEXT,rotation_increment INTEGER );
        // only object_id, object_type and target_id carry NOT NULL.
        return sql.append(" INTEGER").append(" )").toString()
    }
}
