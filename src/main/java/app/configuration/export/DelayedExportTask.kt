package app.configuration.export

import p1.b.a.c.c
import java.util.concurrent.TimeUnit

/**
 * Waits 50 ms before moving to the next item; failures go to the current target.
 */
class DelayedExportTask(val script: ScriptController) : Function0<c> {
    override fun invoke(): c {
        return p1.b.a.b.e.n(50L, TimeUnit.MILLISECONDS)
            .e(p1.b.a.b.e.g(ExportScheduler(this)))
            .k(NoOpAction, ScheduledErrorHandler(this))
    }
}
