package app.crash.report

/**
 * What reports errors ([AppController.errorReporter][app.analytics2.AppController.errorReporter]):
 * the app's configurator, whose `report` shows or logs a [CrashReporter.ReportConfig].
 */
typealias ErrorReporter = app.suite.shared.core.base.config.Configurator
