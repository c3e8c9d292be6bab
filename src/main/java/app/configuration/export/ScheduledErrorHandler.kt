/*
 * Error callback of DelayedExportTask: resolves the script's host and routes the failure there
 * through ScheduledErrorRouter.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ScheduledErrorHandler(val task: DelayedExportTask) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.withHost(
            ScheduledErrorRouter(
                this,
                throwable
            )
        )
    }
}
