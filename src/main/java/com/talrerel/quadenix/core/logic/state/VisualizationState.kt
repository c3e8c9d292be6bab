/*
 * A read-through wrapper over the ProjectController: each property asks the controller when it is
 * read.
 */
package com.talrerel.quadenix.core.logic.state

import app.configurator.model.ArStateController
import app.project.state.ProjectController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * The state of the configurator session the visualization screen shows: its 3D [mode], the
 * project, the AR tutorial and AR session states, read from the configurator's [controller].
 */
class VisualizationState(val controller: ProjectController) {
    val mode: Mode3d get() = controller.mode3d
    /**
     * Every read builds a new ProjectState over the controller's current session, so two reads
     * return distinct objects.
     */
    val projectState: ProjectState get() = ProjectState(controller.currentState)
    val tutorialState: ArStateController.TutorialState get() = controller.tutorialState
    val arMode: ArStateController.ArState get() = controller.arState
}
