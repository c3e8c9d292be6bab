/*
 * Waits for the API flowable to complete and collects everything it emitted into one list. It then
 * maps that list to catalog accesses and passes it to the splashscreen holder; any failure aborts
 * the holder.
 */
package app.splashscreen

import app.download.CatalogAccessMapping
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

class CatalogAccessDownloader(
    private val apiContent: Flowable<*>,
    private val catalogAccess: SplashscreenCatalogAccess
) : () -> Disposable {

    override fun invoke(): Disposable {
        return apiContent.toList().map(CatalogAccessMapping)
            .subscribe({ catalogAccesses ->
                try {
                    // A throw from this handler would not reach the error callback below, so it is
                    // caught here and routed to abort.
                    SplashscreenCatalogAccess.handleCatalogAccesses(catalogAccess, catalogAccesses)
                } catch (t: Throwable) {
                    catalogAccess.abort(t)
                }
            }, {
                catalogAccess.abort(it)
            })
    }
}
