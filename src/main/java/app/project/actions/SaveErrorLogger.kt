/*
 * Reports a save pipeline's failure to the app as a displayed error; ProjectManager uses it as its
 * default save error consumer.
 */
package app.project.actions

import app.analytics2.AppController
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import io.reactivex.rxjava3.functions.Consumer

/** Reports errors from save operations as displayed errors.  */
object SaveErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        AppController.getAppImplementation().report(ReportConfig(ReportType.DISPLAYED, throwable))
    }
}
