/*
 * A stateless object, so one instance serves every capture save; run marks RefreshTarget.PROJECTS
 * invalid through the app implementation.
 */
package app.project.actions

import app.analytics2.AppController
import app.analytics2.refresh.RefreshTarget
import io.reactivex.rxjava3.functions.Action

/**
 * Once a capture is saved, has the project list (which shows the captures) read again.
 */
object NavigateToProjectsAction : Action {
    override fun run() {
        AppController.getAppImplementation().invalidate(RefreshTarget.PROJECTS)
    }
}
