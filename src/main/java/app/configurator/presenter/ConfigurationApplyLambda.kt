/*
 * Turns configurator editing on or off for a host. It records the state in pendingRefresh, flips
 * every transform listener and, when notifyServer is set, starts a model file load. editor and
 * notifyServer are public so ConfigurationFailureHandler can reach them when the load fails.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter
import app.poi.controller.UiSettings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import command.loader.ModelFileLoader

/**
 * Apply configurator changes to the configuration.
 */
class ConfigurationApplyLambda(
  val editor: ConfiguratorPresenter,
  private val isEnabled: Boolean,
  val notifyServer: Boolean,
  private val progressListener: UiSettings?
) : (ConfiguratorHost) -> Unit {
  override fun invoke(host: ConfiguratorHost) {
    editor.pendingRefresh = isEnabled
    val configuration: Configuration? = host.projectState.currentState.singleSelectedConfiguration
    if (isEnabled) {
      editor.updateInAppPoi(false, notifyServer)

      host.listenerSet.transformListeners.forEach { listener -> listener.setTransforming(true) }

      // With no single selected configuration, no load starts, yet the listeners stay marked as
      // transforming.
      if (configuration != null && notifyServer) {
        val listener = ConfigurationFailureHandler(this)

        ModelFileLoader.load(
          null,
          listener,
          configuration.instanceId(),
          -1,
          true,
          progressListener
        )
      }
    } else {
      if (notifyServer) {
        // Disabling passes -1 where the enabled path passes the instance id, and reports failures
        // through SilentErrorLogger.
        ModelFileLoader.load(
          null,
          SilentErrorLogger,
          -1,
          -1,
          false,
          progressListener
        )
      }

      host.listenerSet.transformListeners.forEach { listener -> listener.setTransforming(false) }
    }
  }
}
