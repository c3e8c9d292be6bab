/*
 * Load listener that, once loading ends, records its id in the session's removedIds set.
 */
package app.configurator.model

import app.project.state.ConfigurationSession
import command.MaskSaver.ModelLoadListener

class AddLoadedPartTask(private val session: ConfigurationSession, private val id: Long) :
    ModelLoadListener {
    override fun onLoaded() {
        session.removedIds.add(id);
    }
}
