/*
 * Reports every throwable it receives to the owner's error reporter as a SILENT crash report,
 * without rethrowing it.
 */
package app.chooser.controller

import app.crash.report.CrashReporter
import app.chooser.controller.ConfiguratorHost as ErrorListener
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorConsumer<T>(val owner: ErrorListener) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val reportConfig = CrashReporter.ReportConfig(type = CrashReporter.ReportType.SILENT, throwable = e)
        owner.errorReporter.report(reportConfig)
    }
}
