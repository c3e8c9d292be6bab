package app.configuration.export

import p1.b.a.e.f

/**
 * A collection failure is fatal for the task's target.
 */
class CollectionErrorHandler(val task: AllFurnitureExportTask) :
    f<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.handleFatalScriptError(
            task.target, throwable
        )
    }
}
