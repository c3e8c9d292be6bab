/*
 * RxJava Consumer that reports each received value, cast to Throwable, as a silent crash report
 * via host.dialogListener.outer.baseActivity.
 */
package app.cart.controller

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

internal class SyncErrorReporter<T>(
    private val host: RemoveItemTask
) : Consumer<T> {

    override fun accept(t: T) {
        host.dialogListener.outer.baseActivity.report(
            CrashReporter.Report(
                CrashReporter.ReportType.SILENT,
                t as Throwable
            )
        )
    }

}
