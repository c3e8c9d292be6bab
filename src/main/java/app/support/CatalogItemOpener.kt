/*
 * Opens CatalogActivity for a loaded catalog item from the owner's manager activity; if that
 * activity is null by then, nothing happens.
 */
package app.support

import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Consumer

class CatalogItemOpener<T : Any>(private val owner: CatalogItemLoader) : Consumer<T> {

  override fun accept(catalogItem: T) {
    owner.manager.activity?.let { CatalogActivity.start(it, catalogItem as CatalogItem) }
  }
}
