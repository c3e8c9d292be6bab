/*
 * Maintains the local predefined_projects table: create() builds the three-column table and its
 * catalog_id index, load() drops it or deletes its rows, and fetchRows maps each API item to a
 * one-row TableBatch. selectPredefinedProject reads the id and reference of a single project back
 * by its key.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.PredefinedProjectQueries
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import java.util.ArrayList

internal class PredefinedProjectTable(cacheManager: CacheManager, dataType: DataType) :
    CacheLoader(cacheManager, dataType), PredefinedProjectQueries {

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Selects only _id and reference for one id. The cursor is empty when no row has that id.
     */
    override fun selectPredefinedProject(id: Long): DbCursor {
        val query = QueryBuilder(
            140
        )
        query.selectColumns(
            PredefinedProjects.TABLE_NAME,
            false,
            PredefinedProjects.ID, PredefinedProjects.REFERENCE
        )
        query.fromTables(PredefinedProjects.TABLE_NAME)
        query.whereEquals(PredefinedProjects.TABLE_NAME, PredefinedProjects.ID, id)
        // The LONG and STRING types match the ID and REFERENCE columns in the order they were
        // selected.
        return contentStore.queryRows(
            query.toString(), ColumnType.LONG,
            ColumnType.STRING
        )
    }

    /**
     * Creates the table before its index, since the index is built on the table's catalog_id
     * column.
     */
    override fun create() {
        contentStore.execSQL(PredefinedProjects.create())
        contentStore.execSQL(PredefinedProjects.createIndexes())
    }

    override val tableName: String
        get() = PredefinedProjects.TABLE_NAME

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(PredefinedProjectMapper)
    }

    /**
     * With recreate the table is dropped; otherwise its rows are deleted with no row filter.
     */
    override fun load(recreate: Boolean) {
        if (recreate) {
            ResourceHelper.execSQL(PredefinedProjects.DROP, PredefinedProjects.TABLE_NAME, contentStore)
        } else {
            contentStore.deleteRows(PredefinedProjects.TABLE_NAME, null)
        }
    }

    private object PredefinedProjects {
        val TABLE_NAME = "predefined_projects"
        val ID = "_id"
        val CATALOG_ID = "catalog_id"
        val REFERENCE = "reference"

        fun create(): String =
            "CREATE TABLE ${TABLE_NAME} (" +
                    "$ID INTEGER PRIMARY KEY," +
                    "$CATALOG_ID INTEGER," +
                    "$REFERENCE TEXT " +
                    ")"

        /**
         * Ends with a space so TABLE_NAME can follow it.
         */
        val DROP = "DROP TABLE IF EXISTS "
        val INDEX_CATALOG_ID_SUFFIX = "_catalog_id_idx"
        /**
         * Evaluates to "predefined_projects_catalog_id_idx".
         */
        val INDEX_CATALOG_ID = TABLE_NAME + INDEX_CATALOG_ID_SUFFIX

        fun createIndexes(): String =
            "CREATE INDEX $INDEX_CATALOG_ID ON $TABLE_NAME($CATALOG_ID ASC)"
    }

    private object PredefinedProjectMapper : Function<TypedValues, TableBatch> {
        override fun apply(e: TypedValues): TableBatch {
            val project = ContentValueMaps()
            val values = ArrayList<ContentValueMaps>()

            // The three fields are copied without translation, so each item yields exactly one
            // row.
            project.putLong(PredefinedProjects.ID, e.getLong("id"))
            project.putLong(PredefinedProjects.CATALOG_ID, e.getLong("catalog_id"))
            project.putString(PredefinedProjects.REFERENCE, e.getStringOrNull("reference"))

            values.add(project)

            return TableBatch(PredefinedProjects.TABLE_NAME, values)
        }
    }
}
