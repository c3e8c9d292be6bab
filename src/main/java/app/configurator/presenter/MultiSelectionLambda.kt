/*
 * Toggles the editor's primary mode only when multi-selection is enabled or primary is active;
 * with multi-selection off, an active primary can be turned off but never on.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

class MultiSelectionLambda(
  private val editor: ConfiguratorPresenter
) : (ConfiguratorHost) -> Unit {
  override fun invoke(host: ConfiguratorHost) {
    if (ModelConfiguration.isMultiSelectionEnabled
      || editor.primaryActive
    ) {
      // this inverts the primary selection state
      editor.notifyModeChanged(host, !editor.primaryActive)
    }
  }
}
