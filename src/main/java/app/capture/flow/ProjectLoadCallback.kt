/*
 * Takes the loaded result as a Project, runs the optional onDone hook, then queues a
 * ProjectCaptureUpdater for it on the controller.
 */
package app.capture.flow

import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectLoadCallback<T>(
        val controller: ConfiguratorCapturesImpl,
        val onDone: (() -> Unit)?
) : ProjectCallback<T> {
    override fun call(result: T) {
        // A result that is not a Project throws ClassCastException here, before onDone runs.
        val loadedProject = result as Project
        onDone?.invoke()

        val message = controller
        message.post(ProjectCaptureUpdater(project = loadedProject))
    }
}
