package app.chooser.controller

import app.errors.AppError
import app.services.AppServices

/**
 * Reports the error silently, then reloads to hide the loading indicator.
 */
class SilentErrorInvoker(val controller: ScreenshotController) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppServices.errorReporter().report(
            AppError.Report(
                AppError.Visibility.SILENT,
                it
            )
        )
        controller.reload(ReloadAction2)
    }
}
