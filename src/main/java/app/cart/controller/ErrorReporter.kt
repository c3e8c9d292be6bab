/*
 * RxJava Consumer that sends each received value to the host's outer base activity as a silent
 * crash report.
 */
package app.cart.controller

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorReporter<T>(
    private val host: FragmentLifecycleCapture
) : Consumer<T> {

    /**
     * The value is cast to Throwable, so a value of any other type makes accept throw
     * ClassCastException.
     */
    override fun accept(t: T) {
        host.outer.baseActivity.report(
            CrashReporter.Report(
                CrashReporter.ReportType.SILENT,
                t as Throwable
            )
        )
    }

}
