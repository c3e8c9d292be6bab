/*
 * Always tells the editor that the host's primary mode is off, whatever its current state.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter

class SelectionRefreshLambda(
  private val editor: ConfiguratorPresenter,
) : (ConfiguratorHost) ->Unit {
  override fun invoke(host: ConfiguratorHost) {
    editor.notifyModeChanged(host, false)
  }
}
