/*
 * Reports errors from the orientation stream as silent crash reports through the owner's callback;
 * the reporter must be set, or the !! throws NullPointerException.
 */
package app.visualization.ar

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorHandler(
    val owner: OrientationObservable,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

        owner
            .callback
            .errorReporter!!
            .report(
                CrashReporter.ReportConfig(
                    CrashReporter.ReportType.SILENT,
                    throwable
                )
            )
    }
}
