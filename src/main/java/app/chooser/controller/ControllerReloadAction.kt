package app.chooser.controller

/**
 * Hides the loading indicator on reload.
 */
object ControllerReloadAction : (ConfiguratorPresenter) -> Unit {
    override fun invoke(it: ConfiguratorPresenter) {
        it.loading.hide()
    }
}
