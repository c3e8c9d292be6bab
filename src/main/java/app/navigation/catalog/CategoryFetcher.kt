package app.navigation.catalog

import app.catalog.tasks.CategoryRepository
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

/**
 * Looks up one category by its reference string, for use as an RxJava mapping step; the mapped
 * input string is not used in the query. A reference that names no category fails.
 */
internal class CategoryFetcher(private val categoryReference: String) : Function<String, Category> {
    /**
     * Applies this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     */
    override fun apply(t: String): Category {
        val dbCatalog =
            DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository
        // RxJava maps never give null, so a reference that names no category ends the stream with
        // an error.
        return dbCatalog.getCategoryByReference(categoryReference)
            ?: throw NoSuchElementException("No category with reference $categoryReference")
    }
}
