package app.crash.report

/** Whether an error is shown to the user or only reported: [CrashReporter.ReportType]. */
typealias ReportVisibility = CrashReporter.ReportType
