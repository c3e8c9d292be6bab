package app.ui.chooser

import android.widget.CompoundButton
import app.analytics2.AppController
import com.google.android.gms.internal.measurement.zzds
import render.pbr.shaders.CursorUtils

class InstanceOpaqueListener(private val configurationId: Long, private val instanceId: Long) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val projects = AppController.interfaceStore.visualization()
        // If the configuration is not found, the change is dropped without any callback.
        val configuration = projects.currentState.project.getConfiguration(configurationId, true)
        if (configuration != null) {
            configuration.instanceState(instanceId).setOpaque(isChecked)
            // The instance is notified first, and then the project refresh is triggered with only
            // this configuration in the list.
            projects.callbacks.onInstanceChanged(configurationId, instanceId)
            // The mask 32 leaves the sixth argument at its default value.
            zzds.m0(
                projects.callbacks,
                projects.currentState.project,
                false,
                emptyList(),
                CursorUtils.toList(configuration),
                emptyList(),
                false,
                true,
                32,
                null,
            )
        }
    }
}
