/*
 * Loads a predefined project's file from its cache path, passing the configuration along, and
 * stores the project on the PredefinedProject instead of returning it. The chain therefore always
 * continues with the configuration.
 */
package app.configurator.load

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import com.talrerel.quadenix.core.model.application.Model
import java.io.File
import java.util.concurrent.Callable

/**
 * Reads the project file of a configuration's predefined project into [PredefinedProject.loadedProject]
 * and gives back the configuration. A file not downloaded yet leaves the project unread.
 */
class PredefinedProjectCallable(
    private val project: PredefinedProject,
    private val configuration: Configuration
) : Callable<Configuration> {
    override fun call(): Configuration {
        val document = project.projectFile()
        // The cached file of the document (as the data layer checks it when it reads the project).
        val path = Model.files().file(document)
        // Both checks must hold; otherwise loadedProject keeps whatever it held before, because
        // nothing here resets it.
        if (document.isDownloaded && path != null) {
            project.loadedProject = ProjectLoader.loadProject(File(path), configuration)
        }
        return configuration
    }
}
