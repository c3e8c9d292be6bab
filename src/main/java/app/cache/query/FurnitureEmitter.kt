/*
 * Turns the raw product rows in TempRawData into four table batches and emits them in order:
 * furnitures, category_links, documents, structures, then completion. Rows are grouped by product
 * id. The first row for a product creates its furniture row, its structure row and two document
 * rows, and every row records a category for the link batch. Any exception, including a missing
 * data layer or catalog hit by the !! operators, goes to onError and no further batches are sent.
 */
package app.cache.query

import app.core.DatabaseSession
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the furnitures, category_links, documents and structures rows built from the temporary raw data.
 */
internal class FurnitureEmitter<T : Any>(
    private val database: DatabaseSession
) : FlowableOnSubscribe<T> {

    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: FlowableEmitter<T>) {
        try {
            // The catalog id is read once and written into every structure row.
            val catalogId = DataLayer.instance!!.catalogs().getCatalog(false)!!.id

            val q = QueryBuilder(200)
            q.selectColumns(
                "TempRawData",
                false,

                "raw_long_1",
                "raw_long_2",

                "raw_string_1",
                "raw_string_2",
                "raw_string_3",
                "raw_string_4"
            )
            q.fromTables("TempRawData")

            // The column types must match the selected columns one for one: two longs, then four
            // strings.
            database.queryRows(
                q.toString(),
                TypedCursor.ColumnType.LONG,
                TypedCursor.ColumnType.LONG,
                TypedCursor.ColumnType.STRING,
                TypedCursor.ColumnType.STRING,
                TypedCursor.ColumnType.STRING,
                TypedCursor.ColumnType.STRING
            ).use { cursor ->

                val furnitures = ArrayList<ContentValueMaps>()
                val links = ArrayList<ContentValueMaps>()

                val documents = ArrayList<ContentValueMaps>()
                val structures = ArrayList<ContentValueMaps>()

                // Keeps product ids in first-seen order and gathers each product's categories in a
                // set, so a repeated product/category pair yields one link row.
                val products = LinkedHashMap<Long, MutableSet<Long>>()

                // Once cancelled, reading stops and every later emission check skips its batch.
                while (cursor.moveToNext() && !emitter.isCancelled) {

                    val rootId = cursor.getLongOrZero(0)
                    val categoryTagId = cursor.getLongOrZero(1)

                    // Later rows for a product already seen only add a category; their reference,
                    // name, description and image id are ignored.
                    if (products.containsKey(rootId)) {
                        products[rootId]!!.add(categoryTagId)
                        continue
                    }
                    products[rootId] = mutableSetOf(categoryTagId)

                    val reference = cursor.getStringOrEmpty(2)
                    val name = cursor.getStringOrEmpty(3)
                    val description = cursor.getStringOrEmpty(4)
                    val imageId = cursor.getStringOrEmpty(5)

                    // The product id serves as the furniture id, structure id and document owner
                    // id, and the same image id feeds both the thumbnail and the model file.
                    furnitures.add(FurnitureRows.furnitureRow(rootId, rootId, name, reference, description))
                    documents.add(FurnitureRows.thumbnailRow(rootId, imageId))
                    structures.add(FurnitureRows.structureRow(rootId, catalogId))
                    documents.add(FurnitureRows.modelFileRow(rootId, imageId))
                }

                for ((productId, linkedCategoryIds) in products) {
                    for (categoryId in linkedCategoryIds) {
                        val row = ContentValueMaps()
                        row.putLong("furniture_id", productId)
                        row.putLong("category_id", categoryId)
                        links.add(row)
                    }
                }
                if (!emitter.isCancelled) {
                    // The cast is unchecked, so subscribers must accept TableBatch elements.
                    emitter.onNext(TableBatch("furnitures", furnitures) as T)
                }
                if (!emitter.isCancelled) {
                    emitter.onNext(TableBatch("category_links", links) as T)
                }
                if (!emitter.isCancelled) {
                    emitter.onNext(TableBatch("documents", documents) as T)
                }
                if (!emitter.isCancelled) {
                    emitter.onNext(TableBatch("structures", structures) as T)
                }
            }

            if (!emitter.isCancelled) {
                emitter.onComplete()
            }
        } catch (exception: Exception) {
            emitter.onError(exception)
            return
        }
    }
}
