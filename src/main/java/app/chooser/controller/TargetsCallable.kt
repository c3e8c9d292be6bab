/*
 * Computes the configurable targets for an open request. For exactly one configuration it returns
 * all of that configuration's overridable targets; otherwise it returns the targets common to all
 * configurations, with a fixed false flag. The request's target type decides whether accessories
 * and shades are included.
 */
package app.chooser.controller

import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets
import java.util.concurrent.Callable

class TargetsCallable(
        val context: ConfigOpenRequest,
        val configurations: List<Configuration>
) : Callable<List<ConfigurableTarget<*>>> {
    /**
     * An empty configuration list also takes the common-targets branch.
     */
    override fun call() = when {
        configurations.size == 1 -> {
            configurations.first().targets.allOverridableTargets(
                    context.targetType.includeAccessories,
                    context.targetType.includeShades
            )
        }
        else -> {
            ConfigurationTargets.commonTargetsOf(
                    configurations,
                    context.targetType.includeAccessories,
                    context.targetType.includeShades,
                    false
            )
        }
    }
}
