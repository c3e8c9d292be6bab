/*
 * Reads category rows from the categories table into Category objects and publishes them as RxJava
 * Flowables on the computation scheduler. Every row goes through readCategory, which fills a
 * reusable CategoryTempData from fixed cursor columns, builds the Category and saves it with
 * DataLayer's categories(). readCategory then drops the category unless hideEmpty is true or the
 * category or one of its descendants has child items. hasChildItems memoizes that per-id answer in
 * categoryCache, and savedCategories keeps the instances passed to saveInCache; reset clears both
 * caches.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.client.shared.core.datalayer.providers.cache.CategorySource
import app.text.util.PhotoStyle
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutionException

class CategoryRepository(entity: DataLayer) : EntityTask(entity) {
    /**
     * Memoized results of hasChildItems(id), false answers included, in an LRU cache created with
     * 500.
     */
    private val categoryCache = LruCache<Long, Boolean>(500)

    /**
     * Clears both caches so later reads query the table again.
     */
    override fun reset() {
        categoryCache.clear()
        savedCategories.clear()
    }

    /**
     * A parentId of -1 selects root rows, the same convention observeChildren uses.
     */
    internal fun getRootCategories(catalog: Catalog): Flowable<Category> {
        return getCategoriesFromDb(catalog, null, -1L, false)
            .subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * Each child is read with parent as its parent, in the parent's own catalog.
     */
    internal fun getChildCategories(parent: Category): Flowable<Category> {
        return getCategoriesFromDb(parent.catalog(), parent, parent.id(), false)
            .subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * Here parentId is null and isMainCategory is true. The !! lookups run when this method is
     * called, not on subscription, so a missing instance or catalog throws at once.
     */
    internal fun getMainCategories(): Flowable<Category> {
        return getCategoriesFromDb(DataLayer.instance!!.catalogs().getCatalog(false)!!, null, null, true)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Emits the nearest categories that have child items, going down through those that don't; if
     * parent itself has child items only parent is emitted. For example, P has children A (with
     * items) and B (without), and B has child C (with items): A is emitted, B is queued, then C is
     * emitted.
     */
    internal fun observeChildren(parent: Category?, catalog: Catalog): Flowable<Category> {
        return Flowable.create<Category>(FlowableOnSubscribe<Category> { it ->
            try {
                if (parent != null && parent.hasChildItems()) {
                    it.onNext(parent)
                } else {
                    // Stack of parent ids; removing from the end makes the walk depth-first.
                    val queue = ArrayList<Long?>(20)
                    if (parent != null) {
                        queue.add(parent.id())
                    } else {
                        // With no parent, -1 is queued: it reads the root rows.
                        queue.add(-1L)
                    }
                    // One temp object is reused for every row, since readCategory overwrites each
                    // field it sets.
                    val data = Category.CategoryTempData()
                    // Cancellation is checked in both loops, so a cancelled subscriber stops the
                    // walk between rows.
                    while (!it.isCancelled && !queue.isEmpty()) {
                        val nextParent = queue.removeAt(queue.size - 1)
                        categoriesTable
                            .selectCategories(null, null, catalog, nextParent ?: -1L, null, false)
                            .use { categories ->
                                while (!it.isCancelled && categories.moveToNext()) {
                                    val category = readCategory(
                                        categories,
                                        data,
                                        parent,
                                        !ModelConfiguration.areEmptyCategoriesHidden
                                    )
                                    // Null means readCategory filtered the row out as empty.
                                    if (category != null) {
                                        if (category.hasChildItems()) {
                                            it.onNext(category)
                                        } else {
                                            // Categories without their own child items are
                                            // searched further down instead of being emitted.
                                            queue.add(category.id())
                                        }
                                    }
                                }
                            }
                    }
                }
                if (!it.isCancelled) {
                    it.onComplete()
                }
            } catch (e: Exception) {
                // Errors reach the subscriber here after use has closed any open cursor.
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /**
     * Resolved anew from entity.provider on each access.
     */
    internal val categoriesTable: CategorySource
        get() = entity.provider.getSqlRegistry().categories()

    /**
     * True when any subcategory row has column 1 or 2 set, or when any subcategory is non-empty by
     * the same rule, checked recursively. A category with no subcategory rows yields false. An
     * ExecutionException from the cache becomes an IllegalStateException.
     */
    private fun hasChildItems(id: Long): Boolean {
        try {
            return categoryCache.getOrCreate(id) {
                var hasChildItems = false

                categoriesTable.selectSubcategories(id).use { categories ->
                    while (categories.moveToNext()) {
                        // Column 0 is the subcategory id, read as zero when null.
                        val subCategoryId = categories.getLongOrZero(0)
                        if (categories.getBoolean(1) ||
                            categories.getBoolean(2)
                        ) {
                            // This category contains some children items
                            // no need to check if its descendants have children items
                            hasChildItems = true
                            break
                        } else if (hasChildItems(subCategoryId)) {
                            // A sub category is non empty
                            hasChildItems = true
                            break
                        }
                    }
                }
                hasChildItems
            }
        } catch (e: ExecutionException) {
            throw IllegalStateException("Could not retrieve state of category children", e)
        }
    }

    /**
     * Reads columns 0–2 and 7–17 only. The row is returned when hideEmpty is true, when the
     * category itself has child items, or when hasChildItems(id) finds some below it.
     */
    private fun readCategory(
        cursor: DbCursor,
        data: Category.CategoryTempData,
        parent: Category?,
        hideEmpty: Boolean
    ): Category? {
        data.id = cursor.getLongOrZero(0)
        data.parentId = cursor.getLongOrZero(1)
        data.name = cursor.getStringOrEmpty(2)
        data.isMainCategory = cursor.getBoolean(7)
        // The catalog is looked up by the id in column 8.
        data.catalog = DataLayer.instance!!.catalogs().findById(cursor.getLongOrZero(8))
        data.position = cursor.getLongOrZero(9)
        data.shortName = cursor.getStringOrEmpty(10)
        data.subtitle = cursor.getStringOrEmpty(11)
        // A blank style falls back to PARENT_POLICY.
        data.photoStyle = cursor.getStringOrEmpty(12).let { style ->
            if (style.isBlank())
                PhotoStyle.PARENT_POLICY else PhotoStyle.fromValue(style)
        }
        data.parametricEntryPoint = ParametricEntryPoint.fromValue(cursor.getStringOrEmpty(13))
        data.childrenSorting = SortingOrder.fromValue(cursor.getStringOrEmpty(14))
        data.url = cursor.getString(15)
        data.hasFurnitures = cursor.getBoolean(16)
        data.hasCaptures = cursor.getBoolean(17)
        data.parent = parent
        // The category is saved before the empty check, so rows filtered out below are still
        // saved.
        val category = Category(data).also {
            DataLayer.instance!!.categories().saveInCache(it)
        }

        // Short-circuit order means the recursive, cached query runs only when the first two
        // checks fail.
        return if (hideEmpty ||
            category.hasChildItems() ||
            hasChildItems(category.id())) {
            category
        } else {
            null
        }
    }

    /**
     * Categories read so far, by id, for the readers that share one instance per category.
     */
    private val savedCategories = LruCache<Long, Category>(500)

    /**
     * A later category with the same id replaces the earlier one.
     */
    internal fun saveInCache(category: Category) {
        savedCategories.put(category.id(), category)
    }

    /**
     * For each emitted category, its children are queried synchronously inside map and added to
     * it, and then the same instance is passed on.
     */
    internal fun attachChildren(categories: Flowable<Category>): Flowable<Category> {
        return categories
            .map { cat ->
                cat.addCategoryChildren(
                    queryCategories(cat.catalog(), cat, cat.id(), false)
                )
                cat
            }
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Only the first matching row is read; hideEmpty is true, so the row is never filtered out,
     * and null means no row matched.
     */
    internal fun getCategoryById(categoryId: Long): Category? {
        return categoriesTable.selectCategories(categoryId, null, null, null, null, false).use { categories ->
            if (categories.moveToNext()) {
                readCategory(
                    categories,
                    Category.CategoryTempData(),
                    parent = null,
                    hideEmpty = true
                )
            } else null
        }
    }

    /**
     * Same as getCategoryById, but selects by position.
     */
    internal fun getCategoryByPosition(position: Long): Category? {
        return categoriesTable.selectCategories(null, null, null, null, position, false).use { categories ->
            if (categories.moveToNext()) {
                readCategory(
                    categories,
                    Category.CategoryTempData(),
                    parent = null,
                    hideEmpty = true
                )
            } else null
        }
    }

    /**
     * The whole query runs at subscription time, before anything is emitted; the list is then
     * replayed while watching for cancellation.
     */
    private fun getCategoriesFromDb(
        catalog: Catalog,
        parent: Category?,
        parentId: Long?,
        isMainCategory: Boolean
    ): Flowable<Category> {
        return Flowable.create<Category>(FlowableOnSubscribe<Category> { it ->
            val list = try {
                queryCategories(
                    catalog = catalog,
                    parent = parent,
                    parentId = parentId,
                    isMainCategory = isMainCategory
                )
            } catch (e: Exception) {
                it.onError(e)
                // Returning here ensures nothing is emitted after onError.
                return@FlowableOnSubscribe
            }
            try {
                for (cat in list) {
                    if (it.isCancelled) {
                        break
                    }
                    it.onNext(cat)
                }
                if (it.isCancelled.not()) {
                    it.onComplete()
                }
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Reads every matching row eagerly into a list; rows are filtered out as empty only when
     * ModelConfiguration.areEmptyCategoriesHidden is true.
     */
    private fun queryCategories(
        catalog: Catalog,
        parent: Category?,
        parentId: Long?,
        isMainCategory: Boolean
    ): MutableList<Category> {
        val result = ArrayList<Category>()
        categoriesTable
            .selectCategories(null, null, catalog, parentId, null, isMainCategory)
            .use { cursor ->
                val tempData = Category.CategoryTempData()
                while (cursor.moveToNext()) {
                    val cat =
                        readCategory(cursor, tempData, parent, !ModelConfiguration.areEmptyCategoriesHidden)
                    if (cat != null) {
                        result.add(cat)
                    }
                }
            }

        return result
    }

    // Added for CategoryFetcher (home shortcuts open a category by its reference).
    /** The first category whose reference is [reference], or null; empty ones are not filtered. */
    internal fun getCategoryByReference(reference: String): Category? {
        return categoriesTable.selectCategories(null, reference, null, null, null, false).use { categories ->
            if (categories.moveToNext()) {
                readCategory(categories, Category.CategoryTempData(), parent = null, hideEmpty = true)
            } else null
        }
    }
}
