/*
 * Completion action of AllFurnitureExportTask: loads the next configuration for the task's target.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Action

class NextConfigurationAction(val task: AllFurnitureExportTask) :
    Action {
    override fun run() {
        task.script.loadNextConfiguration(task.target)
    }
}
