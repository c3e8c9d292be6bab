/*
 * Unlike CreatedProjectCallback, which passes a DISPLAYED config to the app implementation, this
 * calls report() on a SILENT config itself and rethrows nothing.
 */
package app.project.actions

import app.analytics2.AppController
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed project creation silently.
 */
class SilentErrorHandler(private val manager: ProjectManager) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ReportConfig(ReportType.SILENT, throwable).report()
    }
}
