/*
 * Writes the header row for the report stream, chosen by the owning row writer's scope; its
 * columns line up with the rows ConfigurationRowWriter appends.
 */
package app.configuration.export

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.FileStream

class ExportHeaderWriter(val writer: ConfigurationRowWriter) :
    Function1<FileStream, Unit> {
    override fun invoke(stream: FileStream) {
        if (writer.task.scope.forThemes) {
            stream.append(
                zzds.L(
                    listOf(
                        "Inspi reference", "Client reference", "Product name", "Theme id", "Theme name",
                        "Theme photo", "Configuration ID"
                    )
                )
            )
        } else {
            // The non-theme header has three columns, matching the furniture id, reference and
            // configuration id row.
            stream.append(zzds.L(listOf("furniture_id", "configuration_reference", "configuration_id")))
        }
    }
}
