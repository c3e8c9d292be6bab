/*
 * Engine callback for the end of a part model load; it only calls applyState with the host and
 * session captured when it was built.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession
import command.MaskSaver

/**
 * Once the part models (cupboards and their doors) of a session are in the scene, applies the
 * session.
 */
class PartModelsLoadedAction(
    private val model: ConfiguratorModel,
    private val host: ConfiguratorHost,
    private val session: ConfigurationSession
) : MaskSaver.ModelLoadListener {
    override fun onLoaded() {
        model.applyState(host, session)
    }
}
