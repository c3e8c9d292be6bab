package app.support

import app.crash.report.CrashReporter
import p1.b.a.e.f

class ErrorConsumer2<T>(private val source: ErrorHandler.ReportSendAction) : f<T> {

    override fun accept(t: T) {
        // The cast assumes every accepted value is a Throwable; any other type throws
        // ClassCastException here.
        source.onReport(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t as Throwable))
    }
}
