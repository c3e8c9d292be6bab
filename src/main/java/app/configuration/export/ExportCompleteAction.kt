/*
 * RxJava Action run when the stream completes: it tells the script that its target is done.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Action

/**
 * Ends the script for the target once every line of the possibilities report was written.
 */
class ExportCompleteAction(val source: ConfigurationsExportSource) : Action {
    override fun run() {
        source.script.finishScript(source.target)
    }
}
