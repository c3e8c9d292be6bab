package app.chooser.controller

/**
 * Hides the loading indicator on reload.
 */
object ReloadAction2 : (ConfiguratorPresenter) -> Unit {
    override fun invoke(it: ConfiguratorPresenter) {
        it.loading.hide()
    }
}
