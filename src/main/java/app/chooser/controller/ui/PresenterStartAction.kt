/*
 * Start hook that makes the presenter resend its dialog visibility first and then refresh the
 * album for the host passed in.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter

/**
 * Run when the configurator starts: the views get the dialogs the toolbox allows and the album
 * of the furniture shown.
 */
class PresenterStartAction(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        presenter.sendDialogVisibility()
        presenter.refreshAlbum(host)
    }
}
