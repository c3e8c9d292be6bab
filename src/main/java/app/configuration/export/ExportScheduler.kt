/*
 * Runs after DelayedExportTask's delay and loads the next configuration on the script's host.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.functions.Action

class ExportScheduler(val task: DelayedExportTask) :
    Action {
    override fun run() {
        task.script.withHost { target: ConfiguratorHost -> task.script.loadNextConfiguration(target) }
    }
}
