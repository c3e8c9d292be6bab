package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import p1.b.a.e.a

/**
 * Moves the script to the next item, using whatever target is current when this runs.
 */
class ExportScheduler(val task: DelayedExportTask) :
    a {
    override fun run() {
        task.script.withTarget { target: ConfiguratorHost -> task.script.toNextItem(target) }
    }
}
