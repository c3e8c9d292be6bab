/*
 * A single-method sink for a job's crash reports, so the job does not depend on how each host
 * shows or records them.
 */
package app.lib.core.shared.logic.report

import app.crash.report.CrashReporter

/**
 * Something that takes the error reports of a long-running job (the download service) and
 * reports them in its own way, e.g. also showing the failure in its notification.
 */
interface ErrorReporter {
    fun onError(report: CrashReporter.ReportConfig)
}
