/*
 * Reports each received value through the outer controller's activity as a SILENT crash report;
 * the value must be a Throwable, or the cast throws.
 */
package app.cart.controller

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorConsumer<T>(private val source: CatalogItemsCapture) : Consumer<T> {
    override fun accept(t: T) {
        source.outer.baseActivity.report(
            config = CrashReporter.ReportConfig(
                exception = t as Throwable,
                reportType = CrashReporter.ReportType.SILENT
            )
        )
    }
}
