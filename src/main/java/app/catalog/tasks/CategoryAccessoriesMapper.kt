package app.catalog.tasks

import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

class CategoryAccessoriesMapper(
    private val repository: CatalogRepository,
    private val accessoryDao: CatalogRepository.DisplayFilter,
    private val fillMode: CatalogRepository.FurnitureSortMode,
) : Function<Any, Any> {
    /**
     * Expects a Category and throws ClassCastException for any other item.
     */
    override fun apply(item: Any): Any {
        val category = item as Category
        return repository.observeByCategory(category, null, accessoryDao, fillMode).toList()
    }
}
