/*
 * When restoreEdition is set, closes the toolbox and reopens project edition only if it was open
 * and the current project is saved for the user, then walks the host's configuration listeners.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ToolboxView.ToolboxMode.NO_TOOLBOX
import app.configurator.presenter.ToolboxView.ToolboxMode.PROJECT_EDITION

/**
 * Restore edition state condition.
 */
class ConditionalEditionLambda(
  private val editor: ConfiguratorPresenter,
  private val restoreEdition: Boolean,
) : (ConfiguratorHost) -> Unit {
  override fun invoke(host: ConfiguratorHost) {
    if (restoreEdition) {
      val currentMode = editor.toolbox
      editor.toolbox = NO_TOOLBOX
      if (currentMode === PROJECT_EDITION) {
        // Restore edit mode on the toolbox.
        val project = AppController.getInterfaceStore().getProjectStoreState().currentState
        if (project.isSavedForUser) {
          editor.toolbox = PROJECT_EDITION
        }
      }
    }

    // sendDialogVisibility runs once per listener, between its onStart2 and onClear, so with no
    // listeners it is not sent at all.
    host.listenerSet.configurationListeners.forEach { listener ->
      listener.onStart2()
      editor.sendDialogVisibility()
      listener.onClear()
    }
  }
}
