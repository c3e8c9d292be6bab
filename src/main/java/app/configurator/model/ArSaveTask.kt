/*
 * When a model finishes loading, records the timestamp in the session's removedIds and, only if
 * the toolbox flag is set, has the model apply the session state to the host.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession
import command.MaskSaver.ModelLoadListener

class ArSaveTask(
    private val model: ConfiguratorModel,
    private val host: ConfiguratorHost,
    private val session: ConfigurationSession,
    private val timestamp: Long,
    private val showToolbox: Boolean
) : ModelLoadListener {
    override fun onLoaded() {
        session.removedIds.add(timestamp)
        if (showToolbox) {
            model.applyState(host, session)
        }
    }
}
