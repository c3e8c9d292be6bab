/*
 * Sends the editor's dialog visibility first, then refreshes its album for the given host.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

/**
 * Manage view updates lambda.
 */
class ViewUpdateLambda(private val editor: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
  override fun invoke(host: ConfiguratorHost) {
    editor.sendDialogVisibility()
    editor.refreshAlbum(host)
  }
}
