/*
 * Error callback of ConfigurationStreamTask: passes the failure with the task's target to
 * handleFailure.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ExportStreamErrorHandler(val task: ConfigurationStreamTask) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.handleFailure(
            task.target, throwable
        )
    }
}
