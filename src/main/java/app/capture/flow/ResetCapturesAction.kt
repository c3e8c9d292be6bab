package app.capture.flow

import app.chooser.controller.ConfiguratorHost

object ResetCapturesAction : Function1<ConfiguratorHost, Unit> {

    /**
     * Refreshes the captures panel after a capture error.
     */
    override fun invoke(controller: ConfiguratorHost) {
        controller.projectState.callbacks.onRefresh()
    }
}
