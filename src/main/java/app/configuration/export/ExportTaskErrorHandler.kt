/*
 * Error callback of ConfigurationsExportTask: passes the failure with the task's target to
 * handleFailure.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ExportTaskErrorHandler(val task: ConfigurationsExportTask) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.handleFailure(
            task.target, throwable
        )
    }
}
