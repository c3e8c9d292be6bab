package app.configurator.load

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import p1.b.a.e.f

/**
 * Hands the loaded configuration to the task's success callback.
 */
class ConfigurationForwarder(private val task: PredefinedProjectLoad)
	: f<Configuration?> {
	override fun accept(result: Configuration?) {
		task.onSuccess.accept(result)
	}
}
