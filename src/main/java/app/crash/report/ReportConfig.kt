package app.crash.report

/** [CrashReporter.ReportConfig], under the top-level name some steps import. */
typealias ReportConfig = CrashReporter.ReportConfig
