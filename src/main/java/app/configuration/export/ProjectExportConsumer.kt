/*
 * Exports a project as a JSON file in the downloads directory and then ends the running script. A
 * copy without ids is written by ProjectWriter inside a "project" object, after a version field.
 */
package app.configuration.export

import app.analytics2.AppController
import app.export.writer.ProjectWriter
import app.export.writer.SerializerOptions
import app.text.util.json.JsonWriter2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/** Exports a copy of the project without ids as a ".proj" file in the downloads directory. */
class ProjectExportConsumer<T>(
    val parent: ProjectSaveTask,
) : Consumer<Any> {
    override fun accept(
        projectObject: Any,
    ) {
        val project = (projectObject as Project)

        // Prepare
        val copy = project.copy()
        // Ids are removed from the copy only, so the task's project keeps them.
        copy.removeAllIds()

        val jsonWriter = JsonWriter2.create()
        val options = SerializerOptions()

        jsonWriter.writeInt("project_export_version", 1)
        val writer = ProjectWriter(options)

        jsonWriter.beginObject("project")
        writer.write(jsonWriter, copy)
        jsonWriter.endObject()

        val json = jsonWriter.end()
        // An empty name gives project.proj; any other name goes through zzds.u0, and ".proj" is
        // added.
        Model.files().writeStringToFile(
            Model.files().externalFileFor(
                ExternalDirectoryType.DOWNLOADS,
                (if (project.name().length == 0) "project" else zzds.u0(
                    project.name()
                )) + ".proj"
            ),
            json
        )

        // Finish
        AppController.appImplementation.showMessage("Project saved !", true)
        // Reached only if the write and the message did not throw.
        parent.presenter.finishScript(parent.view)
    }
}
