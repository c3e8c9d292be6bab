/*
 * Runs when the category child stream completes. Inside runOnView it appends trailing rows to the
 * shared items list, submits the whole list to the adapter, and hides the loading view in one
 * case.
 */
package app.catalog.handlers

import app.search.panel.catalog.CatalogController
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Action
import java.net.URL
import java.util.Locale

class ItemsUpdateRunnable(val subscriber: CategoryChildSubscriber) : Action {

    override fun run() {
        subscriber.host.outer.runOnView {
            // Read before any rows are added below. When no child arrived, the footer rows are
            // skipped and the loading view is hidden after submitting.
            val firstRun: Boolean = subscriber.items.isEmpty()
            if (CatalogCategoryChildFragment.catalogController(subscriber.host.outer).displayMode() == CatalogController.DisplayMode.FULLSCREEN) {
                // In FULLSCREEN mode this row is appended whether the list was empty or not, using
                // the controller's scroll offset.
                subscriber.items.add(CatalogCategoryChildFragment.adapter(subscriber.host.outer).FurnitureItem(false, subscriber.host.outer.getController().scrollOffset()))
            }
            if (!firstRun) {
                // hasPrice was set by CategoryChildConsumer when a furniture child displays a
                // price, so the asterisk note appears only then.
                if (subscriber.hasPrice.element) {
                    subscriber.items.add(CatalogCategoryChildFragment.adapter(subscriber.host.outer).FurnitureItem("* ${zzds.d0(it, R.string.indicated_price)}"))
                }
                // The website row needs a non-null category with a URL. Only the host part of the
                // URL is shown, and a malformed URL makes the URL constructor throw.
                subscriber.host.outer.catalogItem.category?.takeIf { it.hasUrl() }?.also { category ->
                    val url = category.url()!!
                    subscriber.items.add(CatalogCategoryChildFragment.adapter(subscriber.host.outer).FurnitureItem(
                        zzds.d0(it, R.string.more_products_on, URL(url).host),
                        zzds.d0(it, R.string.see_on_website).uppercase(Locale.getDefault()),
                        url))
                }
                // The last row is sized to the navigation buttons height, read from resources.
                subscriber.items.add(CatalogCategoryChildFragment.adapter(subscriber.host.outer).FurnitureItem(true, it.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)))
            }
            CatalogCategoryChildFragment.adapter(subscriber.host.outer).submitItems(subscriber.items as List<app.cart.FurnitureAdapter.FurnitureItem>)
            if (firstRun) {
                it.loadingView.hide()
            }
        }
    }
}
