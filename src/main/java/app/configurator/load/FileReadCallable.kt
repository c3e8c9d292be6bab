/*
 * Wraps one ProjectLoader.loadProject call on the task's file, with no configuration given, as a
 * Callable whose result is typed Any.
 */
package app.configurator.load

import java.util.concurrent.Callable

/**
 * Reads the project file of a [FileLoadTask] (a project file saved or received, not a catalog's
 * predefined one) into a runtime project.
 */
internal class FileReadCallable(private val task: FileLoadTask) : Callable<Any> {
    override fun call(): Any = ProjectLoader.loadProject(task.file, null)
}
