/*
 * Streams furniture from a database cursor into an RxJava Flowable emitter. On subscribe it
 * indexes the given categories by id, then asks the repository for a cursor with all filters and
 * the sort settings. An exception at this stage goes to onError and nothing else is emitted. Rows
 * then pass through a ResultCollector working in batches of 100. Each row is read into one reused
 * temp holder, deduplicated by id and optionally limited to displayable items, and details are
 * filled per batch. The cursor is closed afterwards, and onComplete is sent only if the subscriber
 * has not cancelled.
 */
package app.catalog.tasks

import app.configuration.bridge.LoadOptions
import app.configuration.bridge.ResultCollector
import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Streams data out of the persistence layer.
 */
internal class FurnitureObservable<T>(
    private val repository: FurnitureLoader,
    /**
     * Categories acting as a hard filter on the search; null means no category filter.
     */
    private val categories: Iterable<Category>?,
    private val filterIds: List<Long>?,
    private val filterValues: List<String>?,
    private val categoryId: Long?,
    private val search: FurnitureSearch?,
    private val parametric: ParametricInformation?,
    private val sortMode: FurnitureLoader.RoomRule,
    private val sortingOrder: SortingOrder,
    private val displayFilter: FurnitureLoader.DisplayableRule
) : FlowableOnSubscribe<Furniture> {

    override fun subscribe(emitter: FlowableEmitter<Furniture>) {
        // A LinkedHashMap keeps the categories in their given order; if two categories share an
        // id, the later one replaces the earlier.
        val categoryByIds: MutableMap<Long, Category> = LinkedHashMap()
        val cursor: DbCursor
        try {
            if(categories != null) for (category in categories) {
                categoryByIds[category.id()] = category
            }
            // Passing null instead of an empty key set keeps "no category filter" distinct from an
            // empty filter when categories is null.
            cursor = repository.openCursor(filterIds, filterValues, if(categories!=null) categoryByIds.keys else null, categoryId, search, parametric, sortMode, sortingOrder)
        } catch (error: Exception) {
            emitter.onError(error)
            return
        }
        // Now forward the data along, in batches of 100.
        try {
            // use closes the cursor even when collect throws; the exception then reaches the catch
            // below and is sent through onError.
            cursor.use { c ->
                // The same furniture may come several times, but we shouldn't return the same twice!
                val receivedIds: MutableSet<Long> = LinkedHashSet()
                val data = Furniture.FurnitureTempData()
                val collector = ResultCollector<Furniture>(100)
                collector.withCursor(c)
                collector.onBatch = {
                    repository.fillDetails(it, LoadOptions.ALL)
                }
                collector.extractor = {
                    repository.readFurniture(data, it, categoryByIds)
                }
                collector.subscriber = emitter
                // add returns true only for an unseen id, so only the first occurrence passes; the
                // id is recorded before the display check, so a later copy of a rejected item is
                // also dropped. Example: ids 5, 5, 7 give 5 and 7.
                collector.filter = {
                    !receivedIds.contains(it.id()) && receivedIds.add(it.id()) && (displayFilter == FurnitureLoader.DisplayableRule.ALL || it.isDisplayable)
                }
                collector.collect()
            }
            // A cancelled subscriber gets no onComplete.
            if (!emitter.isCancelled) {
                emitter.onComplete()
            }
        } catch (error: Exception) {
            emitter.onError(error)
        }
    }
}
