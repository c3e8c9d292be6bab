/*
 * Adapts ProjectService's save calls to Kotlin function types: each method forwards to one service
 * call and wraps the caller's lambdas in the RxJava Consumer or ProjectCallback that the service
 * expects. No state is kept between calls. keepLocal is the only method that does not call the
 * service; it only flags the project as modified.
 */
package app.chooser.controller.managers

import app.configuration.accessory.lines.LinesSaveService.SavingMode
import app.project.actions.ProjectService
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import datalayer.local.files.CaptureFiles
import io.reactivex.rxjava3.functions.Consumer

/**
 * The configurator's saves, in the host's terms, over the app's [ProjectService]: the whole
 * project, a change of its configurations, a capture's files.
 */
class ProjectSaver(private val service: ProjectService) {

    /** Saves a stored project; [onError] gets what failed. */
    fun save(project: Project, onError: (Throwable) -> Unit) {
        // onError goes to the service as it is; no success callback is passed.
        service.saveProjectWithErrors(project, onError)
    }

    /** Writes the configurations added, modified and removed in a stored project. */
    fun saveChanges(
        project: Project,
        added: Collection<Configuration>,
        modified: Collection<Configuration>,
        removed: Collection<Configuration>,
        onSaved: (Project) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Each lambda is wrapped in the callback type the service expects and gets the service's
        // argument unchanged.
        service.saveConfigurationChanges(
            project,
            added,
            modified,
            removed,
            ProjectCallback { onSaved(it) },
            Consumer { onError(it) },
        )
    }

    /** A project not stored yet stays in memory only; it is flagged as changed for a later save. */
    fun keepLocal(project: Project) {
        project.setModified()
    }

    /**
     * Saves a capture with the files of [fileTypes]: the photos always go with it; camera
     * parameters mean the verticality-corrected pose is written too.
     */
    fun saveCaptureFiles(
        capture: BaseCapture,
        fileTypes: Array<CaptureFiles.FileType>,
        onError: (Throwable) -> Unit,
    ) {
        // Example: an array holding CAMERA_PARAMETERS gives [VERTICALITY]; an array without it, an
        // empty one included, gives an empty mode array.
        val modes =
            if (CaptureFiles.FileType.CAMERA_PARAMETERS in fileTypes) arrayOf(SavingMode.VERTICALITY) else emptyArray()
        service.saveBaseCapture(capture, modes, Consumer { onError(it) })
    }
}
