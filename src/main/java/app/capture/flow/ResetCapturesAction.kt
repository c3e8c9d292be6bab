package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.configurator.model.DialogManager

object ResetCapturesAction : Function1<ConfiguratorHost, Unit> {

    /**
     * Refreshes the captures panel after a capture error.
     */
    override fun invoke(controller: ConfiguratorHost) {
        // The capture's waiting dialog (CaptureRequestAction) closes, so a next photo may be taken.
        controller.dialogs.dismiss(DialogManager.DialogType.CAPTURE)
        controller.projectState.callbacks.onRefresh()
    }
}
