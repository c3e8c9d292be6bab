/*
 * Keeps the local shade_category_links table, which pairs shade ids with shade category ids. Each
 * server record becomes a one-row TableBatch. The table is read through
 * ShadeCategoriesTable.selectShadeCategoriesByShadeIds.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.ShadeCategoryLinkTables
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ShadeCategoryLinksTable(
    cacheManager: CacheManager,
    dataType: DataType?
) : CacheLoader(cacheManager, null) {

    override val tableName: String get() {
        return "shade_category_links"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE shade_category_links (_id INTEGER PRIMARY KEY,shade_category_id INTEGER,shade_id INTEGER )")
        // Runs the extra statement kept in ShadeCategoryLinkTables.shadeCategoryLinksQuery once
        // the table exists.
        contentStore.execSQL(ShadeCategoryLinkTables.shadeCategoryLinksQuery)
    }

    override fun fetchRows(call: ApiCall, data: Flowable<TypedValues>): Flowable<TableBatch> {
        return data.map(ShadeCategoryLinksMapper)
    }

    /**
     * With clean, the table and its schema are dropped; otherwise only its rows are deleted, with
     * no condition.
     */
    override fun load(clean: Boolean) {
        val database = contentStore
        if (clean) {
            database.execSQL("DROP TABLE IF EXISTS shade_category_links")
        } else {
            database.deleteRows("shade_category_links", null)
        }
    }

    private object ShadeCategoryLinksMapper : Function<TypedValues, TableBatch> {
        override fun apply(shadeCategoryLink: TypedValues): TableBatch {
            val detail = ContentValueMaps()
            val tableHandles = ArrayList<ContentValueMaps>()

            // The link's own server id becomes the primary key. shade_id and shade_category_id
            // form the pair that selectShadeCategoriesByShadeIds reads back.
            detail.putLong("_id", shadeCategoryLink.getLongOrZero("id"))
            detail.putLong("shade_id", shadeCategoryLink.getLongOrZero("shade_id"))
            detail.putLong("shade_category_id", shadeCategoryLink.getLongOrZero("shade_category_id"))
            tableHandles.add(detail)

            return TableBatch("shade_category_links", tableHandles)
        }
    }

}
