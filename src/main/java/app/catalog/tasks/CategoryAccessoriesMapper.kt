package app.catalog.tasks

import com.talrerel.quadenix.core.model.objects.server.Category

class CategoryAccessoriesMapper(
    private val repository: CatalogRepository,
    private val accessoryDao: CatalogRepository.DisplayFilter,
    private val fillMode: CatalogRepository.FurnitureSortMode,
) : p1.b.a.e.n {
    /**
     * Expects a Category and throws ClassCastException for any other item.
     */
    override fun apply(item: Any): Any {
        val category = item as Category
        return p1.b.a.f.f.b.r0(repository.observeByCategory(category, null, accessoryDao, fillMode))
    }
}
