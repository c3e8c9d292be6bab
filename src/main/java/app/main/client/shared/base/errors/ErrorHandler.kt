/*
 * A single sink for a screen's errors; the handler reads the info's type to decide whether the
 * user sees the error.
 */
package app.main.client.shared.base.errors

/** Takes the errors met by a screen or a task, silent or displayed ([ErrorReport.ErrorInfo.type]). */
interface ErrorHandler {
    fun onError(error: ErrorReport.ErrorInfo)
}
