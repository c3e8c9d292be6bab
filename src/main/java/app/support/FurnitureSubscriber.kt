/*
 * Subscribes to the furniture Single each time it is invoked. Both callbacks read mManager from
 * this instance.
 */
package app.support

import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class FurnitureSubscriber(
    val mManager: AppOpeningManager,
    val furnitureSingle: Single<Furniture>
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The caller owns the returned Disposable and must dispose it to stop the load.
        return furnitureSingle.subscribe(VisualizeConsumer(this), ErrorConsumer3(this))
    }
}
