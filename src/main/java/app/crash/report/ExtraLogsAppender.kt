/*
 * Does the same job as CrashDetails, but accepts a logger with any return type.
 */
package app.crash.report

import com.google.android.gms.internal.measurement.zzds

/**
 * Writes the extra log lines sent beside a crash report: the same header `CrashReporter` writes
 * for its extra logs, then what [logger] (a `LineLogger`, `FurnitureLogger`, state logger...)
 * adds. The caller sends the lines.
 */
class ExtraLogsAppender(private val logger: (MutableList<String>) -> Any?) : (MutableList<String>) -> Unit {

    override fun invoke(lines: MutableList<String>) {
        zzds.u(lines, "EXTRA LOGS FOR CRASH")
        // The logger's return value is dropped; only what it adds to lines counts.
        logger(lines)
    }
}
