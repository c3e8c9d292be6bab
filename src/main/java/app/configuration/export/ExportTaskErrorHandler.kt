package app.configuration.export

import p1.b.a.e.f

/**
 * A failure of the export stream is treated as fatal for the whole script.
 */
class ExportTaskErrorHandler(val task: ConfigurationsExportTask) :
    f<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.handleFatalScriptError(
            task.target, throwable
        )
    }
}
