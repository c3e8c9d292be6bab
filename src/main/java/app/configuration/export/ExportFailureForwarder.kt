package app.configuration.export

import p1.b.a.e.f

/**
 * Routes a stream failure to the script's fatal-error path for the source's target.
 */
class ExportFailureForwarder(val source: ConfigurationsExportSource) :
    f<Throwable> {
    override fun accept(throwable: Throwable) {
        source.script.handleFatalScriptError(
            source.target, throwable
        )
    }
}
