/*
 * Invoking it only makes the presenter resend its dialog visibility, so the views check their
 * dialogs again against the project's current state.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter

/**
 * Tells the views that the project's saved state changed ([saved]: whether it is saved now);
 * which dialogs show (save prompts) depends on it.
 */
class SavedStateUpdate(private val presenter: ConfiguratorPresenter, val saved: Boolean) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        presenter.sendDialogVisibility()
    }
}
