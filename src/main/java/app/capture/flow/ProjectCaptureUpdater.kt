/*
 * Shows the given project on each project view listener held by the host's listener manager, in
 * the order the manager iterates them.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectCaptureUpdater(
        val project: Project
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        for (listener in host.listenerManager.projectViewListeners) {
            listener.showProject(project)
        }
    }
}
