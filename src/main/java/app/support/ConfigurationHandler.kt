/*
 * Acts as a callback that, given a Configuration, starts a clean load of it through
 * ConfiguratorLoader with the host data source. Load errors come back through
 * ConfigurationErrorConsumer to onError.
 */
package app.support

import app.lib.core.shared.logic.tasks.Subscriptions as ConfiguratorHost
import app.configurator.load.ConfiguratorLoader
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class ConfigurationHandler(
    private val dataSource: ConfiguratorHost,
    val onError: (Throwable) -> Unit
) : (Configuration) -> Unit {
  override fun invoke(configuration: Configuration) {
    ConfiguratorLoader.loadConfiguration(
        dataSource,
        configuration,
        ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG,
        ConfigurationErrorConsumer<Throwable>(this)
    )
  }
}
