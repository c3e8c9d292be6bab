/*
 * Keeps a local assembly_link table tying accessories to an assembly at a location. create()
 * builds the table with a composite and a single-column index, fetchRows turns every TypedValues
 * record into a one-row TableBatch, and load drops or empties the table, all through contentStore
 * inherited from CacheLoader.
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
 * Links accessories to assemblies at accessorization locations.
 */
class AssemblyLinkTable(cacheManager: CacheManager, dataType: DataType?) : CacheLoader(cacheManager, null) {
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
    override val tableName: String
        get() = "assembly_link"

    override fun create() {
        contentStore.execSQL("CREATE TABLE " + tableName + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "assembly_id" + " INTEGER,"
                + "location_id" + " INTEGER,"
                + "accessory_id" + " INTEGER"
                + " )")
        // Leads with location_id then assembly_id; the name pieces join with no separator, giving
        // assembly_link_location_idassembly_id_idx.
        contentStore.execSQL("CREATE INDEX " + tableName + "_location_id" + "assembly_id" + "_idx ON " + tableName + "(" + "location_id" + ", " + "assembly_id" + ")")
        contentStore.execSQL("CREATE INDEX " + tableName + "_accessory_id" + "_idx ON " + tableName + "(" + "accessory_id" + " ASC)")
    }

    public override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map { w: TypedValues ->
            val response: MutableList<ContentValueMaps> = ArrayList<ContentValueMaps>()

            var values = ContentValueMaps()
            values.putLong("_id", w.getLong("id"))
            // The API's accessorization_assembly_id and accessorization_location_id become
            // assembly_id and location_id, the same column names assembly_configuration uses.
            values.putLong("assembly_id", w.getLong("accessorization_assembly_id"))
            values.putLong("location_id", w.getLong("accessorization_location_id"))
            values.putLong("accessory_id", w.getLong("accessory_id"))
            response.add(values)
            TableBatch("assembly_link", response)
        }
    }

    override fun load(recreate: Boolean) {
        val database: DatabaseSession = contentStore
        // With recreate true the table and both its indexes are dropped, so create() must run
        // before new rows are stored.
        if (recreate) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName)
        } else {
            database.deleteRows(tableName, null)
        }
    }
}
