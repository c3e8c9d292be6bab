/*
 * Writes a project: its id, last update date, a name only when it is non-empty, the configurations
 * array and the nested environment. A single ConfigurationIds instance reaches both
 * ConfigurationWriter and EnvironmentWriter, so project configurations and the room configuration
 * draw numbers from one counter.
 */
package app.export.writer

import app.configuration.bridge.DateFormats
import app.text.util.json.JsonWriter2
import app.text.util.step.JsonWriterStep
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectWriter(private val configurationIds: ConfigurationIds) : JsonWriterStep<JsonWriter2, Project> {
    override fun write(writer: JsonWriter2, project: Project) {
        writer.putLong("id", project.id())
        writer.putString("date", DateFormats.formatDbDate(project.lastUpdateDate))
        if (project.name().isNotEmpty()) {
            writer.putString("name", project.name())
        }
        // Configurations are written before the environment, so they take the lower counter
        // values.
        writer.putArray("configurations", project.configurations.values, ConfigurationWriter(configurationIds))
        val environment = project.environment()
        writer.beginObject("environment")
        EnvironmentWriter(configurationIds).write(writer, environment)
        writer.endObject()
    }
}
