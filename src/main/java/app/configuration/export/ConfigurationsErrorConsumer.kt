/*
 * Sends a stream error, cast to Throwable, to the presenter's handleFailure together with the
 * task's view.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ConfigurationsErrorConsumer<T>(
    val parent: ConfigurationsLoadTask,
) : Consumer<Any> {
    override fun accept(errorObject: Any) {
        parent.presenter.handleFailure(
            parent.view,
            (errorObject as Throwable)
        )
    }
}
