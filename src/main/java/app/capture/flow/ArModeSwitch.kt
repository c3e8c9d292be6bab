/*
 * Resets the capture flow for the host's current 3D mode. It queues three follow-up actions on the
 * state's helpers, drops any current capture and clears the pending update, then marks the state
 * active only in AR.
 */
package app.capture.flow

import app.analytics2.AppController
import app.capture.flow.CaptureController as ConfiguratorCaptures
import app.chooser.controller.ConfiguratorHost
import app.tracking.Tracking.TrackingPhase
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class ArModeSwitch(
        val state: ConfiguratorCapturesImpl
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        state.captureControllerImpl.post(EditorModeEnter(state.captureControllerImpl))
        val message = state.captureStore
        message.post(LineEditorSetup)
        val message1 = state.captureHelper
        message1.post(EraserModeHandler(state.captureHelper))
        state.captureState = ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE
        state.pendingUpdate = false
        // Only in AR can a pending update be flagged, and only while the project store reports the
        // TRACKING phase; the capture buttons are refreshed only on this branch.
        if (host.projectState.mode3d == Mode3d.AR) {
            state.inactive = false
            state.pendingUpdate = AppController.getInterfaceStore().getProjectStoreState().searchState === TrackingPhase.TRACKING
            state.refreshCaptureButtons()
        } else {
            state.inactive = true
        }
    }
}
