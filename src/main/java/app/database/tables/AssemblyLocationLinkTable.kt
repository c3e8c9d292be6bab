/*
 * Keeps a local table linking documents to locations. create builds the table and its two indexes,
 * and fetchRows passes each incoming record through the mapper to make a one-row batch. load
 * either drops the table or empties it. The mapper is the only place where incoming field names
 * meet column names, so the table and the mapper must change together.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyLocationLinkTable(cacheManager: CacheManager, t: DataType?)

    : CacheLoader(cacheManager, null) {
    override val tableName: String
        get() = "assembly_location_link"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.execSQL("CREATE TABLE assembly_location_link (" +
                "_id INTEGER PRIMARY KEY," +
                "document_id INTEGER," +
                "location_id INTEGER " +
                ")")
        // This composite index leads with document_id, so it also serves lookups by document_id
        // alone; lookups that start from a location use the next index instead.
        contentStore.execSQL(("CREATE INDEX assembly_location_link_document_idlocation_id_idx ON " +
                "assembly_location_link(document_id, location_id )")
        )
        contentStore.execSQL(("CREATE INDEX assembly_location_link_location_id_idx ON " +
                "assembly_location_link(location_id ASC)")
        )
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(AssemblyLocationLinkMapper)
    }

    override fun load(drop: Boolean) {
        if (drop)
            contentStore.execSQL("DROP TABLE IF EXISTS assembly_location_link")
        else
            contentStore.deleteRows("assembly_location_link", null)
    }

    internal object AssemblyLocationLinkMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValuesList = ArrayList<ContentValueMaps>()
            val content = ContentValueMaps()
            content.putLong("_id", theme.getLong("id"))
            // The incoming field is accessorization_location_id but the column is location_id. A
            // record {id 5, accessorization_location_id 9, document_id 3} becomes the row (_id 5,
            // document_id 3, location_id 9).
            content.putLong("location_id", theme.getLong("accessorization_location_id"))
            content.putLong("document_id", theme.getLong("document_id"))
            contentValuesList.add(content)
            return TableBatch("assembly_location_link", contentValuesList)
        }
    }
}
