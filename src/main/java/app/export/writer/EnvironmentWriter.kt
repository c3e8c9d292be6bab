/*
 * Writes the environment's type and then data that depends on it. Catalog adds nothing more.
 * RoomConfiguration adds the room configuration as a nested "room" object, and ServerCapture adds
 * the capture id. Any other type throws IllegalArgumentException.
 */
package app.export.writer

import app.text.util.json.JsonWriter2
import app.text.util.step.JsonWriterStep
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.EnvironmentManager

class EnvironmentWriter(private val configurationIds: ConfigurationIds) : JsonWriterStep<JsonWriter2, EnvironmentManager> {
    override fun write(writer: JsonWriter2, environment: EnvironmentManager) {
        writer.putString("environment_type", environment.type().dbValue())
        when (environment.type()) {
            EnvironmentType.Catalog -> {}
            EnvironmentType.RoomConfiguration -> {
                val room = environment.room().configuration()
                writer.beginObject("room")
                // Passing the same ConfigurationIds makes the room configuration's id continue
                // after the project's configurations.
                ConfigurationWriter(configurationIds).write(writer, room)
                writer.endObject()
            }
            // !! throws NullPointerException when capture() returns null.
            EnvironmentType.ServerCapture -> writer.putLong(
                "server_capture", environment.serverCaptures().capture()!!.id()
            )
            else -> throw IllegalArgumentException("Unsupported environment type : ${environment.type()}")
        }
    }
}
