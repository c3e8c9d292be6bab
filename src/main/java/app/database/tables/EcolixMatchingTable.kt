/*
 * Keeps a local table of rows that each hold a furniture id, a theme id and an ecolix option id.
 * create builds the table and then runs ConfigurationMatchingTables.configurationMatchingQuery, so
 * that second statement runs only after the table exists. fetchRows turns each incoming record
 * into a one-row batch for this table, and load either drops the table or empties it. No linked
 * tables are declared.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.ConfigurationMatchingTables
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class EcolixMatchingTable(
    source: CacheManager,
    table: DataLayer.DataType?
) : CacheLoader(source, null) {

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        // Create table.
        val tableCreate = "CREATE TABLE ecolix_configuration_matching (_id INTEGER PRIMARY KEY,furniture_id INTEGER,theme_id INTEGER,ecolix_option_id INTEGER )"
        this.contentStore.execSQL(tableCreate)
        this.contentStore.execSQL(ConfigurationMatchingTables.configurationMatchingQuery)
    }

    override fun fetchRows(
        apiCall: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> = content.map(EcolixMatchingRowMapper)

    /**
     * Copies four long fields into a single row. The record's id becomes the _id primary key, so a
     * repeated id maps to the same key.
     */
    object EcolixMatchingRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValues = ContentValueMaps()
            val contentValuesList = ArrayList<ContentValueMaps>()
            // content.
            contentValues.putLong("_id", theme.getLong("id"))
            contentValues.putLong("furniture_id", theme.getLong("furniture_id"))
            contentValues.putLong("theme_id", theme.getLong("theme_id"))
            contentValues.putLong("ecolix_option_id", theme.getLong("ecolix_option_id"))
            contentValuesList.add(contentValues)
            return TableBatch("ecolix_configuration_matching", contentValuesList)
        }
    }

    /**
     * With dropTable true the whole table goes, and create must run again before the table is
     * used; otherwise only the rows are deleted and the schema stays.
     */
    public override fun load(dropTable: Boolean) {
        if (dropTable) {
            ResourceHelper.execSQL(
                "DROP TABLE IF EXISTS ",
                "ecolix_configuration_matching",
                this.contentStore
            )
        } else {
            this.contentStore.deleteRows("ecolix_configuration_matching", null)
        }
    }

    public override val tableName: String
        get() = "ecolix_configuration_matching"
}
