/*
 * Opens the in-app shade configuration for the currently selected configurations and returns that
 * list to the caller.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfigOpenRequest.TargetType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class AddShadeTargets(val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> List<Configuration>? {
    override fun invoke(host: ConfiguratorHost): List<Configuration>? {
        return host.projectState.run {
            currentState.selectedConfigurations(false, true)
        }.takeIf { it.isNotEmpty() }?.also {
            presenter.openConfigRequest(
                    ConfigOpenRequest.forConfigurations(
                            it, TargetType.TARGET_SHADES_IN_APP_CONFIG
                    ), false)
        }
    }
}
