/*
 * Screens that handle project saving and finalization also answer the creation dialog through
 * ProjectCreationListener. Finalizer calls sendProject for every finalization, and
 * onRecapFileReady after it for the cart. The default onProjectInfoSaved creates the project
 * itself, so implementers do not need to override it.
 */
package com.talrerel.quadenix.core.logic.views

import app.analytics2.AppController
import app.callbacks.ProjectCreationListener
import app.chooser.controller.ConfiguratorHost
import app.listeners.ActionListener
import app.project.state.ProjectCreationInfo
import app.project.actions.ProjectManager.ProjectAction
import com.talrerel.quadenix.core.logic.state.ProjectState
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.File

/**
 * A screen that shows the configurator's project: its saving, creation and finalization (cart,
 * send, export).
 */
interface ProjectView : ProjectCreationListener {
    fun onProjectSaved(project: Project)
    /** The user asked for [action] on the project. */
    fun onProjectAction(action: ProjectAction)
    fun showProjectCreation()
    /** Opens the recap of [stateToSend] for the finalization the user's [source] asked for. */
    fun sendProject(stateToSend: ProjectState, source: ActionListener.Action)
    /** The recap [file] of a finalization asked by [source] is written. */
    fun onRecapFileReady(file: File, source: ActionListener.Action)

    /**
     * The creation dialog's answer (see [showProjectCreation]): a new project is made of the
     * configurator's current one with the name and tags of [info].
     */
    override fun onProjectInfoSaved(info: ProjectCreationInfo) {
        // The host is looked up at call time; the cast throws if the interface store is not a
        // ConfiguratorHost.
        val host = AppController.getInterfaceStore() as ConfiguratorHost
        // The new project starts from the host's current session at the moment the dialog answers,
        // not from a state read earlier.
        AppController.projectService().createFromState(host.getProjectStoreState().currentState, info)
    }
}
