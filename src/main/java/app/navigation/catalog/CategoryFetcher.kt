package app.navigation.catalog

import app.catalog.tasks.CategoryRepository
import app.data.db.DataLayer
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

/**
 * Looks up one category by its reference string, for use as an RxJava mapping step; the mapped
 * input string is not used in the query.
 */
internal class CategoryFetcher(private val categoryReference: String) : Function<String, Category?> {
    /**
     * Applies this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     */
    override fun apply(t: String): Category? {
        val dbCatalog =
            DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository
        val query = zzds.Q(dbCatalog.table, null, categoryReference, null, null, null, false)
        // The cursor is closed by use on every path, including the early return from inside the
        // loop.
        query.use {
            // Only the first row is read; an empty result gives null.
            while (query.moveToNext()) {
                return dbCatalog.readCategory(query, Category.CategoryTempData(), null, true)
            }
            return null
        }
    }
}
