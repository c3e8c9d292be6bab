package app.cache.download

import app.crash.report.CrashReporter
import p1.b.a.e.p

object SilentErrorPredicate : p<Throwable> {

    /**
     * Each error is reported silently, and returning true lets it be swallowed.
     */
    override fun test(t: Throwable): Boolean {
        CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t).report()
        return true
    }
}
