/*
 * Ignores the given screen and passes the stored error to ScreenshotController.handleError with
 * the parent scope's controller.
 */
package app.chooser.controller

class ErrorLambda(
    val owner: CaptureErrorHandler,
    val error: Throwable,
) : (ProjectScreen) -> Unit {
    override fun invoke(screen: ProjectScreen) {
        ScreenshotController.handleError(owner.parent.scope.controller, error)
    }
}
