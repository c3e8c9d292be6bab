/*
 * Host action that refreshes the host's state when dispatched; it keeps no state of its own.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost

internal object ProjectRefreshAction : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        host.state.refresh()
    }
}
