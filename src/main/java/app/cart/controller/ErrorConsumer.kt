package app.cart.controller

import app.support.ErrorMapper
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows the mapped error of a failed operation in the controller's activity.
 */
class ErrorConsumer(
    configuration: Configuration,
    private val controller: CatalogParametricController,
    otherConfiguration: Configuration,
) : Consumer<Throwable> {

    /**
     * Only the throwable is used; both configurations passed to the constructor are ignored.
     */
    override fun accept(throwable: Throwable) {
        val activity = controller.activity()
        activity.showError(ErrorMapper.fromThrowable(throwable, controller.activity()))
    }
}
