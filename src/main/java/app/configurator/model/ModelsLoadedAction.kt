/*
 * Clears the host's model selection before applyState runs, so applying the session starts from an
 * empty selection rather than from the models already placed.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession

/**
 * Once the models of a session are in the scene (and it has no part models to wait for), applies
 * the session; its selection of models is loaded, so the next state starts without it.
 */
class ModelsLoadedAction(
    private val model: ConfiguratorModel,
    private val host: ConfiguratorHost,
    private val session: ConfigurationSession
) : () -> Unit {
    override fun invoke() {
        host.projectState.modelSelection.clear()
        model.applyState(host, session)
    }
}
