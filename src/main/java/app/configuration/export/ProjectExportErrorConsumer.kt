/*
 * Sends an export error, cast to Throwable, to recordError; unlike the other error handlers here,
 * it passes no view.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ProjectExportErrorConsumer<T>(
    val parent: ProjectSaveTask,
) : Consumer<Any> {
    override fun accept(
        error: Any,
    ) {
        parent.presenter.recordError((error as Throwable))
    }
}
