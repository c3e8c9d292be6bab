package app.chooser.controller

import app.errors.AppError
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports each received Throwable as a displayed error.
 */
class ErrorDisplayConsumerR<T>(val owner: PoiClickObserver) : Consumer<T> {
    override fun accept(t: T) {
        owner.reporter
            .report(AppError.Report(AppError.Visibility.DISPLAYED, t as Throwable))
    }
}
