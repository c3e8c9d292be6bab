package app.project.actions

import app.analytics2.AppController
import app.crash.report.ErrorReporter.ReportConfig
import app.crash.report.ErrorReporter.ReportType
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed project creation silently.
 */
class SilentErrorHandler(private val manager: ProjectManager) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppController.getAppImplementation().report(ReportConfig(ReportType.SILENT, throwable))
    }
}
