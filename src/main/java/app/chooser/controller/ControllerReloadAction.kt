/*
 * Presenter callback that hides the loading indicator. FileResultHandler passes it to reload.
 */
package app.chooser.controller

import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter

object ControllerReloadAction : (ConfiguratorPresenter) -> Unit {
    override fun invoke(it: ConfiguratorPresenter) {
        it.loading.hide()
    }
}
