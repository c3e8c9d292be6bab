/*
 * Starts the category load by subscribing to the category flowable with item, error and completion
 * handlers. Each handler holds this object so it can reach the shared host, holder, item list and
 * photo set.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.core.model.objects.server.Category
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

class CategoryLoadSubscription @JvmOverloads constructor(
  val host: CatalogCategoryGridFragment,
  val holder: CatalogCategoryGridFragment.CategoryViewHolder,
  val categories: Flowable<Category>,
  val items: MutableList<CategoryAdapter.CategoryItem>,
  val categoriesWithPhotos: HashSet<Any>
) : () -> Disposable {
  /**
   * observeOn delivers every callback on the Android main thread, so the handlers can touch views.
   */
  override fun invoke(): Disposable {
    return categories
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        CategoryItemsConsumer(this),
        CategoryErrorConsumer(this),
        CategoryItemsBuilder(this)
      )
  }
}
