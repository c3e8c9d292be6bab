/*
 * Reports each error as a silent crash report and returns true, so onErrorComplete turns every
 * error into completion.
 */
package app.cache.download

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Predicate

object SilentErrorPredicate : Predicate<Throwable> {

    override fun test(t: Throwable): Boolean {
        CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t).report()
        return true
    }
}
