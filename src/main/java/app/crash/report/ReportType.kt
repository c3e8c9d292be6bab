package app.crash.report

/** [CrashReporter.ReportType], under the top-level name some steps import. */
typealias ReportType = CrashReporter.ReportType
