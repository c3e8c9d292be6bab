/*
 * Opens the in-app configuration for the accessories of the single selected configuration, taking
 * that selection from the host's project state.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfigOpenRequest.TargetType

class AddAccessoryTargets(val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit? {
    override fun invoke(host: ConfiguratorHost): Unit? {
        return host.projectState.run {
            // When singleSelectedConfiguration is null, no request is built and invoke returns
            // null.
            currentState.singleSelectedConfiguration?.let {
                presenter.openConfigRequest(
                ConfigOpenRequest.forConfigurations(
                        listOf(it),
                        TargetType.TARGET_ACCESSORIES_IN_APP_CONFIG
                ), false)
            }
        }
    }
}
