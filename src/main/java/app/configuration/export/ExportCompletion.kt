package app.configuration.export

import p1.b.a.e.a

/**
 * Ends the script for the task's target once every export has completed.
 */
class ExportCompletion(val task: ConfigurationsExportTask) :
    a {
    override fun run() {
        task.script.finishScript(task.target)
    }
}
