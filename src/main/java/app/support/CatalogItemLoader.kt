/*
 * Each invoke loads the catalog item for categoryId in external entry mode, sending the item to
 * CatalogItemOpener and errors to CatalogErrorHandler; the caller keeps the Disposable.
 */
package app.support

import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.AppOpeningManager
import io.reactivex.rxjava3.disposables.Disposable

class CatalogItemLoader(
    val manager: AppOpeningManager,
    val categoryId: Long
) : Function0<Disposable> {
  override fun invoke(): Disposable =
      CatalogItem
          .fromCategory(manager.activity!!, categoryId, CatalogItem.EntryMode.EXTERNAL)
          .subscribe(CatalogItemOpener(this), CatalogErrorHandler(this))
}
