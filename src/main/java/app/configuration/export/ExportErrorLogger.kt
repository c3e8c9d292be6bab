/*
 * Error consumer that records the throwable on the script, with no target.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ExportErrorLogger(val script: ScriptController) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        script.recordError(throwable)
    }
}
