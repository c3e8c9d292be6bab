/*
 * Fits the Rx error slot of a screen's loads. The bound check must come before reading
 * controller.activity, so an error arriving after the screen left is dropped.
 */
package app.cart.controller

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed load of a navigation screen (a furniture's configuration) to the user, in the
 * activity the screen is bound to; nothing when the screen is no longer bound.
 */
class ErrorCallback(private val controller: BaseNavigation<*, *>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (!controller.bound) return
        controller.activity.reportError(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable))
    }
}
