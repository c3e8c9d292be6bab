/*
 * Runs when the category stream completes: it adds spacer items to a non-empty list, chooses the
 * adapter's cell style, submits the list and hides the loading view. The spacers must be added
 * before submitItems receives the list.
 */
package app.catalog.handlers

import app.activities.base.BaseActivity
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Action

class CategoryItemsBuilder(private val subscription: CategoryLoadSubscription) : Action {
  override fun run() {
    if (!subscription.items.isEmpty()) {
      // In fullscreen mode, a leading item with false and the action bar height is added. The cast
      // assumes the controller is a BaseActivity.
      if (subscription.host.catalogController!!
          .displayMode() == CatalogController.DisplayMode.FULLSCREEN) {
        subscription.items.add(
          subscription.host.adapter!!.CategoryItem(false, (subscription
            .host.getController() as BaseActivity).actionBarHeight())
        )
      }
      // An item with true and the navigation buttons height follows in every mode. An empty list
      // gets neither item.
      subscription.items.add(
        subscription.host.adapter!!.CategoryItem(
          true, subscription.holder
            .resources
            .getDimensionPixelOffset(R.dimen.navigation_buttons_height)
        )
      )
    }
    // Photos are shown when enabled and at least one of the two sets has entries
    var showPhotos: Boolean = subscription.holder.resources.getBoolean(R.bool.display_category_photos)
        && (subscription.categoriesWithPhotos.isNotEmpty()
        || !CatalogCategoryGridFragment.randomCategoryNames!!.isEmpty())
    // Uses NO_PHOTO when the resource flag is off or both photo sets are empty.
    subscription.host.adapter!!.cellStyle = if (showPhotos) subscription.host
        .adapter!!
        .defaultCellStyle else CategoryAdapter.CellStyle.NO_PHOTO
    subscription.host.adapter!!.submitItems(subscription.items)
    subscription.holder.loadingView.hideDelayed()
  }
}
