/*
 * Function object that calls report() on the given crash report config.
 */
package app.support

import app.crash.report.CrashReporter

object CloseInvoker : (CrashReporter.ReportConfig) -> Unit {
    override fun invoke(obj: CrashReporter.ReportConfig) {
        obj.report()
    }
}
