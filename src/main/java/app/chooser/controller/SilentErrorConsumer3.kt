package app.chooser.controller

import app.errors.AppError
import app.services.AppServices
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports the error silently, then reloads so the loading indicator is hidden.
 */
class SilentErrorConsumer3<T>(val controller: ScreenshotController) : Consumer<T> {
    override fun accept(t: T) {
        AppServices.errorReporter().report(AppError.Report(AppError.Visibility.SILENT, t as Throwable))
        controller.reload(ReloadAction)
    }
}
