package app.configuration.export

import p1.b.a.e.f

/**
 * A failure of the report stream is fatal for the script on the task's target.
 */
class ExportStreamErrorHandler(val task: ConfigurationStreamTask) :
    f<Throwable> {
    override fun accept(throwable: Throwable) {
        task.script.handleFatalScriptError(
            task.target, throwable
        )
    }
}
