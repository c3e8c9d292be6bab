/*
 * Forwards each emitted Configuration to the onSuccess consumer of the PredefinedProjectLoad it
 * wraps.
 */
package app.configurator.load

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationForwarder(private val task: PredefinedProjectLoad)
	: Consumer<Configuration> {
	override fun accept(result: Configuration) {
		task.onSuccess.accept(result)
	}
}
