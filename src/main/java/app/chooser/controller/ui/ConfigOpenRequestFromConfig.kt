package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Follows the selection of [configuration] in the configuration toolbox: with no configuration
 * selected (or a room) the toolbox closes; the views then get the dialogs it allows.
 */
class ConfigOpenRequestFromConfig(private val presenter: ConfiguratorPresenter, val configuration: Configuration?) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        if (presenter.toolbox == ToolboxMode.CONFIGURATION && (configuration == null || configuration.isRoom())) {
            presenter.toolbox = ToolboxMode.NO_TOOLBOX
        }
        presenter.sendDialogVisibility()
    }
}
