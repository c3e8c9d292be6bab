/*
 * Error callback of AllFurnitureExportTask: hands the failure and the task's target to
 * handleFailure.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class CollectionErrorHandler(val task: AllFurnitureExportTask) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.handleFailure(
            task.target, throwable
        )
    }
}
