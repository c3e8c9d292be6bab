/*
 * Maps a list of categories to the stream that the furniture loader builds for them. It passes the
 * search, the fragment's parametric information, the display rule, and rooms excluded.
 */
package app.catalog.handlers

import app.catalog.tasks.FurnitureLoader
import app.data.db.DataLayer
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.functions.Function

class CategoryListMapper<T : Any, R : Any>(val categoryFragment: CatalogCategoryChildFragment, val search: FurnitureSearch, val options: FurnitureLoader.DisplayableRule) : Function<T, R> {

    override fun apply(t: T): R {
        // The cast is unchecked, so elements that are not Category fail only when they are later
        // read as Category.
        val categories = t as List<Category>
        // DataLayer.instance must already be set, or the !! throws.
        val loader = DataLayer.instance!!.furnitures()
        // The loader's result is cast to R, so the caller must expect that stream type.
        return loader.observeByCategories(categories, search, CatalogCategoryChildFragment.catalogController(categoryFragment).parametricInformation(), options, FurnitureLoader.RoomRule.EXCLUDE_ROOMS) as R
    }
}
