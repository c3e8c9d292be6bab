/*
 * Passes each error to the wrapped PredefinedProjectLoad's onError consumer.
 */
package app.configurator.load

import io.reactivex.rxjava3.functions.Consumer

class ErrorForwarder(private val task: PredefinedProjectLoad)
	: Consumer<Throwable> {
	override fun accept(result: Throwable) {
		task.onError.accept(result)
	}
}
