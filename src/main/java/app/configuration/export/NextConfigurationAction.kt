package app.configuration.export

import p1.b.a.e.a

/**
 * Runs after all configurations are collected and starts on the next item.
 */
class NextConfigurationAction(val task: AllFurnitureExportTask) :
    a {
    override fun run() {
        task.script.toNextItem(task.target)
    }
}
