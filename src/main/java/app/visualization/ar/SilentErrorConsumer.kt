/*
 * Reports errors from the distance state stream as silent crash reports through the owner's
 * callback; throws NullPointerException if that callback has no error reporter.
 */
package app.visualization.ar

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorConsumer(
    val owner: DistanceStateObservable,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        owner
            .callback
            .errorReporter!!
            .report(
                CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable)
            )
    }
}
