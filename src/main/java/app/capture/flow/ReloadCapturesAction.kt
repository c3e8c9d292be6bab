package app.capture.flow

import app.chooser.controller.ConfiguratorHost

object ReloadCapturesAction : Function1<ConfiguratorHost, Unit> {

    /**
     * Refreshes the captures panel once a capture has been handled.
     */
    override fun invoke(controller: ConfiguratorHost) {
        controller.projectState.callbacks.onRefresh()
    }
}
