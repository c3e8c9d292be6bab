/*
 * Success callback of AllFurnitureExportTask: queues each emitted configuration in the shared
 * pendingConfigurations that ConfigurationExporter also drains.
 */
package app.configuration.export

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationCollector(val task: AllFurnitureExportTask) :
    Consumer<Configuration> {
    override fun accept(configuration: Configuration) {
        task.script.pendingConfigurations.add(configuration)
    }
}
