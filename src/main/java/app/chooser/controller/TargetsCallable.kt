package app.chooser.controller

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets
import java.util.concurrent.Callable

class TargetsCallable(
        val context: ConfigurationsLoader,
        val configurations: List<Configuration>
) : Callable<Any> {
    /**
     * A single configuration uses its own overridable targets; several use only the targets common
     * to all of them.
     */
    override fun call() = when {
        configurations.size == 1 -> {
            configurations.first().targets.allOverridableTargets(
                    context.request.includeAccessories,
                    context.request.includeShades
            )
        }
        else -> {
            ConfigurationTargets.commonTargetsOf(
                    configurations,
                    context.request.includeAccessories,
                    context.request.includeShades,
                    false
            )
        }
    }
}
