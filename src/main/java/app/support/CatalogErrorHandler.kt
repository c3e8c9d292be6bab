/*
 * Passes a catalog load error, cast to Throwable, to the owning loader's manager.
 */
package app.support

import io.reactivex.rxjava3.functions.Consumer

class CatalogErrorHandler<T : Any>(private val owner: CatalogItemLoader) : Consumer<T> {
  override fun accept(error: T) {
    owner.manager.reportError(error as Throwable)
  }
}
