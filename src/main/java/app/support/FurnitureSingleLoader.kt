/*
 * Each invocation subscribes afresh to furnitureSource and returns the Disposable for cancelling.
 * Success goes to FurnitureOpenAction and errors go to ErrorConsumer, and both are given this
 * loader.
 */
package app.support

import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class FurnitureSingleLoader(
    val appOpeningManager: AppOpeningManager,
    val furnitureSource: Single<Furniture>
) : () -> Disposable {

    override fun invoke(): Disposable {
        return furnitureSource.subscribe(FurnitureOpenAction(this), ErrorConsumer(this))
    }
}
