/*
 * Success action of ConfigurationsExportTask: ends the script for the task's target.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Action

class ExportCompletion(val task: ConfigurationsExportTask) :
    Action {
    override fun run() {
        task.script.finishScript(task.target)
    }
}
