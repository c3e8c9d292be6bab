/*
 * Tells whether the host's 3D model has reached LOADED, which DialogManager passes on to
 * showDialog.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost

object ModelLoadedPredicate : (ConfiguratorHost) -> Boolean {

  override fun invoke(host: ConfiguratorHost): Boolean {
    return host.modelState.loadState == ConfiguratorModel.Model3dState.LOADED
  }
}
