package app.configuration.export

import p1.b.a.e.f

/**
 * Reports the error without ending the script.
 */
class ExportErrorLogger(val script: ScriptController) :
    f<Throwable> {
    override fun accept(throwable: Throwable) {
        script.reportError(throwable)
    }
}
