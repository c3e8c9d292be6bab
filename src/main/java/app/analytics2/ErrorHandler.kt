/*
 * The object is itself a (Throwable?) -> Unit function, so it can be passed wherever that callback
 * type is expected, and let skips reporting when the error is null.
 */
package app.analytics2

import app.crash.report.CrashReporter

/**
 * The app's reporter of non-fatal errors, handed by `TalrerelSdk` to the SDK pieces that take an
 * error callback (`DefaultConfigurationCreator`): each error is reported silently, as
 * `CrashReporter` does; a null error is ignored.
 */
object ErrorHandler : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        error?.let { CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, it).report() }
    }
}
