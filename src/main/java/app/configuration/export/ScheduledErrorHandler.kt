package app.configuration.export

import p1.b.a.e.f

/**
 * The target is looked up at failure time, not taken from the task.
 */
class ScheduledErrorHandler(val task: DelayedExportTask) :
    f<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.withTarget(
            ScheduledErrorRouter(
                this,
                throwable
            )
        )
    }
}
