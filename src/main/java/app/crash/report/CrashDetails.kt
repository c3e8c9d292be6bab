/*
 * Builds the extra crash-report lines: it runs a header step and then the given logger on one
 * mutable list.
 */
package app.crash.report

import com.google.android.gms.internal.measurement.zzds

/**
 * The extra log lines sent beside a crash report: the usual header, then what [logger] writes
 * (e.g. a [FurnitureLogger]'s furniture and catalog).
 */
class CrashDetails(
    private val logger: (MutableList<String>) -> Unit
) : (MutableList<String>) -> Unit {

    override fun invoke(lines: MutableList<String>) {
        // Runs before the logger, so whatever the logger adds comes after it in the list.
        zzds.u(lines, "EXTRA LOGS FOR CRASH")
        logger(lines)
    }
}
