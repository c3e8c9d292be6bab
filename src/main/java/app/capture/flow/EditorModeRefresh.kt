package app.capture.flow

import app.chooser.controller.ConfiguratorHost

class EditorModeRefresh(
    val controller: ConfiguratorPresenter
) : Function1<ConfiguratorHost, Unit> {
    /**
     * Refreshes sensors for the current mode with editing on.
     */
    override fun invoke(controller: ConfiguratorHost) {
        this.controller
            .updateSensors(
                mode3d = controller.viewState.mode3d,
                isEditing = true
            )
    }
}
