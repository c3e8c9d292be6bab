/*
 * Each throwable goes to the app implementation's report, wrapped in a DISPLAYED config; this
 * package's silent handlers call report on a SILENT config instead. Nothing is rethrown, so the
 * failed stream ends here.
 */
package app.project.actions

import app.analytics2.AppController
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a project that could not be stored as a displayed error; its callback is not run, so a project that is not stored is not opened.
 */
class CreatedProjectCallback(private val callback: ProjectCallback<Project>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppController.getAppImplementation().report(ReportConfig(ReportType.DISPLAYED, throwable))
    }
}
