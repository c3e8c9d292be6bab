/*
 * Reads the shade category table once, under a lock, and keeps the resulting tree until reset.
 * read collects rows, sorts them by position, groups them by parent and walks depth-first from the
 * roots. It builds each category after its parent and links it as that parent's child. CountCache
 * keeps counts by key and computes a missing one with DataLayer.instance.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory

/**
 * The shade categories of the catalog cache (shade_categories table) as a tree, read once until
 * [reset], and the shade counts computed for them.
 */
class ShadeCategoryData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Null means not read yet; reset sets it back to null.
     */
    private var all: List<ShadeCategory>? = null

    /**
     * Shade counts by key (a shade's placement and a category), kept until [reset].
     */
    val cache = CountCache()

    override fun reset() {
        all = null
        cache.clear()
    }

    /**
     * Every shade category, parents before their children, each level in position order.
     */
    @Synchronized
    fun categories(): List<ShadeCategory> = all ?: read().also { all = it }

    /**
     * The top categories (without parent), in position order.
     */
    fun shadeCategories(): List<ShadeCategory> = categories().filter { it.parent() == null }

    /**
     * Columns follow the table: _id, catalog_id, parent_id, name, reference, position, photo_style.
     */
    private fun read(): List<ShadeCategory> {
        class Row(val id: Long, val parentId: Long?, val name: String, val position: Long)
        val rows = ArrayList<Row>()
        entity.provider.getSqlRegistry().shadeCategories().selectShadeCategories(null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                rows.add(Row(cursor.getLongOrZero(0), cursor.getLongOrNull(2), cursor.getStringOrEmpty(3), cursor.getLongOrZero(5)))
            }
        }
        // The sort is stable and groupBy keeps order, so each child list stays in position order.
        rows.sortBy { it.position }
        // A parent id of 0 is treated like NULL, so such rows are roots.
        val byParent = rows.groupBy { it.parentId?.takeIf { id -> id != 0L } }
        val result = ArrayList<ShadeCategory>()
        // A category is built after its parent, so it can name it; one whose parent is not
        // downloaded is left out with its children.
        fun addChildren(parent: ShadeCategory?) {
            // Example: A (id 1, root, position 2), B (id 2, root, position 1) and C (parent 1)
            // come out as B, A, C.
            for (row in byParent[parent?.id()].orEmpty()) {
                val category = ShadeCategory(row.id, row.name, parent, null)
                parent?.addChild(category)
                result.add(category)
                addChildren(category)
            }
        }
        addChildren(null)
        return result
    }

    /**
     * Counts computed once per key.
     */
    class CountCache {
        /**
         * Keys are compared by equals and hashCode, so equal keys share one count.
         */
        private val counts = HashMap<Any, Int>()

        /**
         * The count stored under [key], or the one [query] computes (then stored).
         */
        @Synchronized
        fun count(key: Any, query: (DataLayer) -> Int): Int =
            counts.getOrPut(key) { query(DataLayer.instance!!) }

        @Synchronized
        fun clear() {
            counts.clear()
        }
    }
}
