/*
 * Acts as an RxJava consumer that reports each throwable it receives as a DISPLAYED crash report
 * through the app implementation.
 */
package app.capture.flow

import app.analytics2.AppController
import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

object DisplayedErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppController.appImplementation().report(
                CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, error)
        )
    }
}
