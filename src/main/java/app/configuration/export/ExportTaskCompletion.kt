package app.configuration.export

import p1.b.a.e.a

/**
 * Ends the script for the target after the report has been fully written.
 */
class ExportTaskCompletion(val task: ConfigurationStreamTask) :
    a {
    override fun run() {
        task.script.finishScript(task.target)
    }
}
