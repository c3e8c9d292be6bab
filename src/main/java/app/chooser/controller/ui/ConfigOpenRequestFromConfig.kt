/*
 * Reacts to a change in the configuration selection in one of three ways. With no usable
 * selection, the configuration toolbox closes. With a single selected furniture, its configuration
 * request opens. Otherwise nothing opens. Every case ends by resending the dialog visibility.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.OpenInAppConfig
import app.configurator.presenter.ToolboxView.ToolboxMode
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Follows the selection of [configuration] in the configuration toolbox: a furniture the user
 * selected opens its configuration request ([OpenInAppConfig]: the in-app configurator on its
 * targets, or its configuration points); with no configuration selected (or a room, or the
 * selected one removed) the toolbox closes. The views then get the dialogs it allows.
 */
class ConfigOpenRequestFromConfig(private val presenter: ConfiguratorPresenterImpl, val configuration: Configuration?) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        val state = host.projectState.currentState
        if (configuration == null || configuration.isRoom() || state.getSelectedConfigurationIds().isEmpty()) {
            // Only the configuration toolbox is closed; any other open toolbox stays as it is.
            if (presenter.toolbox == ToolboxMode.CONFIGURATION) presenter.setToolbox(ToolboxMode.NO_TOOLBOX)
        } else if (state.singleSelectedConfiguration != null) {
            // A usable selection, as the host tells it for its points of information: the furniture
            // only shown (as after a load) opens nothing.
            OpenInAppConfig(presenter).invoke(host)
        }
        // Runs after whichever branch was taken, so the banner matches the toolbox as it is now.
        presenter.sendDialogVisibility()
    }
}
