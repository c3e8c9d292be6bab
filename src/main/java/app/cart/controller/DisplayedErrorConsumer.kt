/*
 * Reports each received value through the outer controller's activity as a DISPLAYED crash report;
 * the value must be a Throwable, or the cast throws.
 */
package app.cart.controller

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class DisplayedErrorConsumer<T>(private val source: ScreenshotIndexCapture) : Consumer<T> {
    override fun accept(t: T) {
        source.outer.baseActivity.report(
            config = CrashReporter.ReportConfig(
                exception = t as Throwable,
                reportType = CrashReporter.ReportType.DISPLAYED
            )
        )
    }
}
