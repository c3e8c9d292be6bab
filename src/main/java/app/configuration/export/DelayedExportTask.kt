/*
 * Waits 50 milliseconds, then runs ExportScheduler to load the next configuration on the script's
 * host; errors go to ScheduledErrorHandler.
 */
package app.configuration.export

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class DelayedExportTask(val script: ScriptController) : Function0<Disposable> {
    override fun invoke(): Disposable {
        return Completable.timer(50L, TimeUnit.MILLISECONDS)
            .andThen(Completable.fromAction(ExportScheduler(this)))
            .subscribe(NoOpAction, ScheduledErrorHandler(this))
    }
}
