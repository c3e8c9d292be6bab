package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

/**
 * Clear every configuration listener of the host.
 */
class ItemsCompleteLambda(private val project: ConfiguratorHost) : () -> Unit {
  /**
   * Does nothing when the host has no configuration listeners.
   */
  override fun invoke() {
    project.listenerSet.configurationListeners.forEach { listener ->
      listener.onClear()
    }
  }
}
