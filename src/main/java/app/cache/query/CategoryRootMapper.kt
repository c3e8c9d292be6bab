/*
 * Builds the TempRawData batch for one category tree: a root row followed by the rows CategoryRows
 * adds for each family. All of this runs under CategoryRows.lock, so the shared counter is read
 * and advanced as one step.
 */
package app.cache.query

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.data.db.DataLayer
import app.text.util.CommonUtils
import io.reactivex.rxjava3.functions.Function

object CategoryRootMapper : Function<TypedValues, TableBatch> {
    override fun apply(flatCategories: TypedValues): TableBatch =
        synchronized(CategoryRows.lock) {
            val helper = CategoryRows
            // Post-increment: this root takes the current counter value as its position, and the
            // next call gets the value after it.
            val position = CategoryRows.counter++
            val rows = mutableListOf<ContentValueMaps>()
            val catalogId = DataLayer.instance!!.catalogs().getCatalog(false)!!.id
            val families = flatCategories.getMapList<Any>("families")
            val rootId = CommonUtils.combineHashLong(System.currentTimeMillis(), families)
            // Root row of the category tree, parent of every family row
            rows.add(
                helper.newRawRow(
                    rootId,
                    null,
                    catalogId,
                    position.toLong(),
                    null,
                    null,
                    "top_category",
                    "Catalogue",
                    null,
                    false,
                    false,
                ),
            )
            // Each family is placed under rootId, with its list index as its position.
            families.forEachIndexed { index, node ->
                helper.appendCategoryRows(rows, node, catalogId, rootId, index.toLong())
            }
            TableBatch("TempRawData", rows)
        }
}
