/*
 * Keeps a local assembly_configuration table of boolean flags per assembly and location. create()
 * runs the CREATE TABLE and two single-column indexes on contentStore, which is inherited from
 * CacheLoader. fetchRows maps every incoming TypedValues record to a TableBatch of one row,
 * renaming some API fields on the way, and load either drops the table or deletes its rows. After
 * load(true) the table is gone, so create() has to run again before batches can be stored.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.core.DatabaseSession
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

/**
 * Accessorization rules of an assembly at an accessorization location.
 */
class AssemblyConfigurationTable(cacheManager: CacheManager, dataType: DataType?) : CacheLoader(cacheManager, null) {
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
    override val tableName: String
        get() = "assembly_configuration"

    override fun create() {
        // These column names must match the keys fetchRows puts into ContentValueMaps.
        contentStore.execSQL("CREATE TABLE " + tableName + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "assembly_id" + " INTEGER,"
                + "location_id" + " INTEGER,"
                + "override" + " BOOLEAN,"
                + "filterable" + " BOOLEAN,"
                + "auto_apply_everywhere" + " BOOLEAN,"
                + "auto_add" + " BOOLEAN,"
                + "removable" + " BOOLEAN,"
                + "rotatable" + " BOOLEAN,"
                + "allow_parent_rotation" + " BOOLEAN,"
                + "allow_shade_panel" + " BOOLEAN"
                + " )")
        // Index names derive from tableName, giving assembly_configuration_assembly_id_idx and
        // assembly_configuration_location_id_idx.
        contentStore.execSQL("CREATE INDEX " + tableName + "_assembly_id_idx ON " + tableName + "(" + "assembly_id" + " ASC)")
        contentStore.execSQL("CREATE INDEX " + tableName + "_location_id_idx ON " + tableName + "(" + "location_id" + " ASC)")
    }

    public override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // A fresh list is built per record, so each TableBatch holds exactly one row and nothing
        // is grouped across records.
        return content.map { v: TypedValues ->
            val response: MutableList<ContentValueMaps> = ArrayList<ContentValueMaps>()

            var values = ContentValueMaps()
            values.putLong("_id", v.getLong("id"))
            values.putLong("assembly_id", v.getLong("accessorization_assembly_id"))
            values.putLong("location_id", v.getLong("accessorization_location_id"))
            values.putBoolean("override", v.getBoolean("override"))
            values.putBoolean("filterable", v.getBoolean("filterable"))
            values.putBoolean("auto_apply_everywhere", v.getBoolean("auto_apply_everywhere"))
            values.putBoolean("auto_add", v.getBoolean("auto_add"))
            // Some API fields are stored under other column names.
            values.putBoolean("removable", v.getBoolean("deletable"))
            values.putBoolean("rotatable", v.getBoolean("rotatable"))
            // follow_rotation arrives from the API and is stored as allow_parent_rotation.
            values.putBoolean("allow_parent_rotation", v.getBoolean("follow_rotation"))
            values.putBoolean("allow_shade_panel", v.getBoolean("allow_shade_panel"))
            response.add(values)
            TableBatch("assembly_configuration", response)
        }
    }

    override fun load(recreate: Boolean) {
        val database: DatabaseSession = contentStore
        if (recreate) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName)
        } else {
            // Keeps the table and its indexes, passing a null filter to deleteRows.
            database.deleteRows(tableName, null)
        }
    }
}
