/*
 * Host action that only makes the presenter resend its dialog visibility, so a screen that has
 * just registered gets the current state.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter

/**
 * Run when the first camera listener registers: the dialogs the toolbox allows are sent again, so
 * the camera screen gets them too.
 */
class CameraListenerAdded(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        presenter.sendDialogVisibility()
    }
}
