/*
 * Handles a failed capture job from CaptureCompletableFactory: it reports the throwable as a
 * displayed crash report wrapped with the generic error text, then stops the host's processing.
 */
package app.capture.flow

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.exception.ChainedException
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorReporter(private val factory: CaptureCompletableFactory) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppController.appImplementation.report(
            CrashReporter.ReportConfig(
                CrashReporter.Visibility.DISPLAYED,
                ChainedException(
                    Model.instance().text(Strings.ERROR_GENERIC),
                    throwable
                )
            )
        )
        // Runs after reporting, so processing stops even though the finish action never ran.
        factory.host.controller.stopProcessing()
    }
}
