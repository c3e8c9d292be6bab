/*
 * Calls complete on the loader of the host it is given; it does nothing else.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost

/**
 * Ends the host's loading once the 3D mode and the models it waited for are loaded.
 */
class LoadingFinishedAction(private val model: ConfiguratorModel) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        host.loader.complete()
    }
}
