/*
 * Holds a captured error until the host is known, then passes both to the script's handleFailure.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost

class ScheduledErrorRouter(val task: ScheduledErrorHandler, val error: Throwable) :
    Function1<ConfiguratorHost, Unit> {
    override fun invoke(target: ConfiguratorHost) {
        task.task.script.handleFailure(
            target, error
        )
    }
}
