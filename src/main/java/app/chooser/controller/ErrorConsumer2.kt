/*
 * Casts each received value to Throwable and sends it to the owning controller's reporter as a
 * SILENT report. A non-Throwable input throws ClassCastException.
 */
package app.chooser.controller

import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer2(
    val owner: ReloadRunnable,
) : Consumer<Any> {
    override fun accept(input: Any) {
        owner.owner.reporter.report(ReportConfig(ReportType.SILENT, input as Throwable))
    }
}
