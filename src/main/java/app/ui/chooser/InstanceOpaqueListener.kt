/*
 * Sets one instance of a configuration opaque or not as its toggle changes. It then tells the
 * visualization callbacks about the selection and about the project change for that configuration.
 */
package app.ui.chooser

import android.widget.CompoundButton
import app.analytics2.AppController
import render.pbr.shaders.CursorUtils

class InstanceOpaqueListener(private val configurationId: Long, private val instanceId: Long) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val projects = AppController.interfaceStore.visualization()
        val configuration = projects.currentState.project.getConfiguration(configurationId, true)
        // If the current project has no configuration for configurationId, the change is dropped
        // and no callback runs.
        if (configuration != null) {
            configuration.instanceState(instanceId).setOpaque(isChecked)
            projects.callbacks.onInstanceSelected(configurationId, instanceId)
            // The sixth argument, synchronous, is passed at its default value.
            projects.callbacks.onProjectChanged(
                projects.currentState.project,
                false,
                emptyList(),
                CursorUtils.toList(configuration),
                emptyList(),
                false,
                true,
            )
        }
    }
}
