package app.support

import com.talrerel.quadenix.android.util.AppOpeningManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class FurnitureSingleLoader(
    val appOpeningManager: AppOpeningManager,
    val furnitureSource: Single<*>
) : () -> Disposable {

    /**
     * Loads from the furniture source, with success and error callbacks that both keep a reference
     * to this loader.
     */
    override fun invoke(): Disposable {
        return furnitureSource.subscribe(LoadSuccess(this), LoadError(this))
    }
}
