/*
 * Sends each configuration listener of the host onPrevious when the holder's isPrevious is true,
 * otherwise onCancel.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

class ItemModeLambda(
  private val holder: NavigationHolder,
) : (ConfiguratorHost) -> Unit {
  override fun invoke(host: ConfiguratorHost) {
    host.listenerSet.configurationListeners.forEach { listener ->
      if (holder.isPrevious) {
        listener.onPrevious()
      } else {
        listener.onCancel()
      }
    }
  }
}
