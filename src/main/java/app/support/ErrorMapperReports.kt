/*
 * Goes through map, so the silent-or-displayed choice and the unwrapped root cause match what a
 * screen would get. The chosen message is dropped, because ReportConfig here takes only the type
 * and the throwable.
 */
package app.support

import android.content.Context
import app.crash.report.CrashReporter
import app.main.client.shared.base.errors.ErrorReport

/**
 * The [CrashReporter.ReportConfig] a service reports for [throwable] when no screen takes it: of
 * the same kind and about the same error as [ErrorMapper.map] gives a screen.
 */
fun ErrorMapper.toReport(throwable: Throwable, context: Context): CrashReporter.ReportConfig {
    val info = map(throwable, context)
    val type = if (info.type == ErrorReport.ReportType.SILENT) CrashReporter.ReportType.SILENT
    else CrashReporter.ReportType.DISPLAYED
    return CrashReporter.ReportConfig(type, info.throwable)
}
