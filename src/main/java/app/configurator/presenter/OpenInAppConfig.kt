/*
 * Opens the in-app configuration for the single selected configuration when the computed
 * configurator mode is IN_APP; in any other mode it calls refreshPoi instead.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter
import app.configurator.presenter.ConfigOpenRequest.TargetType
import app.project.state.ConfiguratorMode

class OpenInAppConfig(val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit? {
    override fun invoke(state: ConfiguratorHost): Unit? {
        return if (state.projectState.run {
                    currentState.computeConfiguratorMode()
                } === ConfiguratorMode.IN_APP) {
            // The request carries the one id both as instanceId and as the only entry of
            // instanceIds, with no preselected target. When nothing single is selected, the result
            // is null.
            state.projectState.currentState.singleSelectedConfiguration?.run {
                val id = instanceId()
                presenter.openConfigRequest(ConfigOpenRequest(
                        TargetType.TARGET_IN_APP_CONFIG, id, listOf(id), false
                ), false)
            }
        } else {
            presenter.refreshPoi(!presenter.pendingRefresh)
        }
    }
}
