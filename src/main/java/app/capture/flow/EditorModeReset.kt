package app.capture.flow

import app.chooser.controller.ConfiguratorHost

class EditorModeReset(
    val controller: ConfiguratorPresenter
) : Function1<ConfiguratorHost, Unit> {
    /**
     * Refreshes sensors for the current mode with editing off.
     */
    override fun invoke(controller: ConfiguratorHost) {
        this.controller
            .updateSensors(
                mode3d = controller.viewState.mode3d,
                isEditing = false
            )
    }
}
