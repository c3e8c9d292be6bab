package app.core.sql.schema

import com.google.common.base.Joiner

/**
 * Scheme of the Preferences table.
 */
internal object PreferencesSchema {

    /**
     * The sql expression used to create the preferences table.
     */
    val preferencesTableSql: String by lazy {
        "CREATE TABLE preferences "
            .plus(
                "(_id INTEGER PRIMARY KEY,key INTEGER,value TEXT,"
                    .plus(
                        Joiner.on(',').appendTo(
                            StringBuilder(" UNIQUE ("),
                            listOf("key")
                        )
                            .append(") ON CONFLICT ABORT ")
                            .toString()
                    )
            )
            .plus(" )")
    }

    /**
     * Same as [preferencesTableSql] without the space after the table name.
     */
    val preferencesTableSqlUnique: String by lazy {
        "CREATE TABLE preferences"
            .plus(
                "(_id INTEGER PRIMARY KEY,key INTEGER,value TEXT,"
                    .plus(
                        Joiner.on(',').appendTo(
                            StringBuilder(" UNIQUE ("),
                            listOf("key")
                        )
                            .append(") ON CONFLICT ABORT ")
                            .toString()
                    )
            )
            .plus(" )")
    }
}
