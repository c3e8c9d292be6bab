/*
 * Stateless singleton: it saves the host's current project through the app-wide ProjectSaver and
 * sends any save error to the host's deleted-project handling.
 */
package app.chooser.controller.ui

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost

/**
 * Simplified project creation: the project shown is saved at once, without the project edition
 * toolbox; a failed save is handled as a deleted project.
 */
object ProjectQuickCreateAction : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        AppController.projectSaver().save(host.projectState.currentState.project) { error: Throwable ->
            host.handleProjectDeleted(error)
        }
    }
}
