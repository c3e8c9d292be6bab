package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.configurator.model.DialogManager

object ReloadCapturesAction : Function1<ConfiguratorHost, Unit> {

    /**
     * Refreshes the captures panel once a capture has been handled.
     */
    override fun invoke(controller: ConfiguratorHost) {
        // The capture's waiting dialog (CaptureRequestAction) closes, so a next photo may be taken.
        controller.dialogs.dismiss(DialogManager.DialogType.CAPTURE)
        controller.projectState.callbacks.onRefresh()
    }
}
