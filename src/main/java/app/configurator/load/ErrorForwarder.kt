package app.configurator.load

import p1.b.a.e.f

/**
 * Hands a failure to the task's error callback.
 */
class ErrorForwarder(private val task: PredefinedProjectLoad)
	: f<Throwable> {
	override fun accept(result: Throwable) {
		task.onError.accept(result)
	}
}
