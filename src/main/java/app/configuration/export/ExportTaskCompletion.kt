/*
 * Success action of ConfigurationStreamTask: ends the script for the task's target once the stream
 * completes.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Action

class ExportTaskCompletion(val task: ConfigurationStreamTask) :
    Action {
    override fun run() {
        task.script.finishScript(task.target)
    }
}
