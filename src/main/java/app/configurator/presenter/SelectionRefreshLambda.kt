package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

class SelectionRefreshLambda(
  private val editor: ConfiguratorPresenter,
) : (ConfiguratorHost) ->Unit {
  override fun invoke(host: ConfiguratorHost) {
    // Passes false as the new mode on every call.
    editor.notifyModeChanged(host, false)
  }
}
