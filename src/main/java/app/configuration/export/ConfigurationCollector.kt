package app.configuration.export

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import p1.b.a.e.f

/**
 * Only queues configurations; ConfigurationExporter exports them later.
 */
class ConfigurationCollector(val task: AllFurnitureExportTask) :
    f<Configuration> {
    override fun accept(configuration: Configuration) {
        task.script.pendingConfigurations.add(configuration)
    }
}
