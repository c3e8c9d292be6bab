/*
 * Adapts an ErrorReporter into a Throwable callback that reports every failure it receives with
 * the SILENT report type.
 */
package app.chooser.controller

import app.crash.report.CrashReporter
import app.suite.shared.core.base.config.Configurator as ErrorReporter

class ErrorForwarder(private val n: ErrorReporter) : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
        n.report(
            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t)
        )
    }
}
