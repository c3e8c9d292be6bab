/*
 * Sends each value to source.onError as a silent report; non-Throwable values fail the cast.
 */
package app.support

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer2<T : Any>(private val source: ReportSendAction) : Consumer<T> {

    override fun accept(t: T) {
        source.onError(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t as Throwable))
    }
}
