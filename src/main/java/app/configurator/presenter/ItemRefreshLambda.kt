package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ToolboxView.ToolboxMode.NO_TOOLBOX

/**
 * Handle item refresh operation.
 */
class ItemRefreshLambda(
  private val editor: ConfiguratorPresenter,
) : (ConfiguratorHost) -> Unit {
  override fun invoke(host: ConfiguratorHost) {
    // The toolbox is cleared before any listener runs, so the dialog visibility sent after them
    // already reflects the closed toolbox.
    editor.toolbox = NO_TOOLBOX
    host.listenerManager.configurationListeners.forEach { listener ->
      listener.onPhoto()
    }
    editor.sendDialogVisibility()
  }
}
