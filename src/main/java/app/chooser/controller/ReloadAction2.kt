/*
 * Presenter callback that hides the loading indicator. SilentErrorInvoker passes it to reload.
 */
package app.chooser.controller

import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter

object ReloadAction2 : (ConfiguratorPresenter) -> Unit {
    override fun invoke(it: ConfiguratorPresenter) {
        it.loading.hide()
    }
}
