/*
 * Takes the configurator's current project state and passes it to every registered ProjectView for
 * finalization, or applies a save, a creation or a reset to it. For the cart, it also serializes
 * the project to a recap JSON in the temp directory. It then tells the views that the file is
 * ready, after they have been asked to send. The project service is looked up from AppController
 * on each call to perform.
 */
package com.talrerel.quadenix.core.logic.main

import app.chooser.controller.ConfiguratorHost
import app.listeners.ActionListener
import app.project.actions.ProjectManager.ProjectAction
import app.project.actions.ProjectService
import app.analytics2.AppController
import app.export.writer.ProjectWriter
import app.export.writer.SerializerOptions
import app.text.util.json.JsonWriter2
import com.talrerel.quadenix.core.logic.controllers.finalize.FinalizeTarget
import com.talrerel.quadenix.core.logic.state.ProjectState
import com.talrerel.quadenix.core.logic.views.ProjectView
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.File

/**
 * Ends the configurator's work on a project: hands it to the cart, a send or an export (through
 * the registered project views, which open the matching recap), or saves, creates or removes it.
 */
class Finalizer(private val host: ConfiguratorHost) {

    /**
     * Sends the current project towards [target]; [input] is the user's action that asked for it,
     * which picks the recap the views open.
     */
    fun finalize(target: FinalizeTarget, input: ActionListener.Action) {
        // A ProjectState wraps the host's current session, so every view gets the same session.
        val state = ProjectState(host.getProjectStoreState().currentState)
        // The filtered list is taken once, so the same views receive both sendProject and
        // onRecapFileReady.
        val views = MainLogic.views.filterIsInstance<ProjectView>()
        // Runs for every target, before any file is written.
        views.forEach { it.sendProject(state, input) }
        // The cart takes the project once its recap file is written (the views' recap adds its
        // selection to the cart on onRecapFileReady).
        if (target == FinalizeTarget.CART) {
            val file = recapFile(state.project)
            // Every view gets the same file and the original input, so it can tell which action
            // the file answers.
            views.forEach { it.onRecapFileReady(file, input) }
        }
    }

    /** The project's recap file: its JSON, written as the project export writes it, in the temp directory. */
    private fun recapFile(project: Project): File {
        // The project is wrapped in an object under the "project" key and written by the export's
        // ProjectWriter.
        val json = JsonWriter2.create()
        json.beginObject("project")
        ProjectWriter(SerializerOptions()).write(json, project)
        json.endObject()
        // The file name is fixed, so each cart finalization overwrites the previous recap.json in
        // the temp directory.
        val file = File(Model.files().directoryFor(DirectoryType.TEMP), "recap.json")
        Model.files().writeStringToFile(file.absolutePath, json.end())
        return file
    }

    /**
     * Applies a project [action] to the project of [state] through the app's project service; a
     * removal empties the configurator (the project service saves, it does not delete).
     */
    fun perform(state: ProjectState, action: ProjectAction) {
        // The cast throws if the accessory store is not a ProjectService.
        val service = AppController.instance().accessoryStore as ProjectService
        when (action) {
            ProjectAction.SAVE_PROJECT -> service.saveProject(state.project)
            ProjectAction.CREATE_PROJECT -> service.createProject(state.project)
            ProjectAction.REMOVE -> host.reset()
            // The project is saved only when its environment has a current base capture; otherwise
            // nothing happens.
            ProjectAction.SAVE_BASE_CAPTURE -> state.project.environment().currentBaseCapture()?.let {
                service.saveProject(state.project)
            }
        }
    }
}
