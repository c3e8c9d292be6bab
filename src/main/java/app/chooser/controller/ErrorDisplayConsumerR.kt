/*
 * Error consumer that sends the received Throwable to the owner's reporter with the DISPLAYED
 * report type. Other values fail the cast.
 */
package app.chooser.controller

import app.crash.report.CrashReporter
import app.chooser.controller.ConfiguratorHost as PoiClickObserver
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumerR<T : Any>(val owner: PoiClickObserver) : Consumer<T> {
    override fun accept(t: T) {
        owner.reporter
            .report(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, t as Throwable))
    }
}
