/*
 * Sends a report error, cast to Throwable, to the presenter's handleFailure along with the task's
 * view.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ReportErrorConsumer<T>(
    val step: ReportGenerationTask,
) : Consumer<Any> {
    override fun accept(error: Any) {
        step.presenter.handleFailure(step.view, (error as Throwable))
    }
}
