/*
 * Handles an Rx error by clearing the home fragment's furniture selection, dismissing its popup
 * and silently reporting the throwable, with two extra log lines naming the point id and the
 * furniture id.
 */
package app.home.menu

import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.crash.report.ExtraLogsAppender
import app.crash.report.LineLogger
import io.reactivex.rxjava3.functions.Consumer
import java.util.ArrayList

internal class ErrorHandler<T : Any>(private val holder: FragmentHolder) : Consumer<T> {
    override fun accept(t: T) {
        // The value must be a Throwable; any other type throws ClassCastException here.
        val throwable = t as Throwable
        val fragment = holder.outer
        fragment.currentFurniture = null
        fragment.controller!!.onPointChanged(fragment, null)
        holder.outer.runOnView(AnimateResetHandler)
        val reporter = AppController.errorReporter()
        val config = CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable)
        // Failures while attaching extra log lines are ignored
        try {
            val lines = ArrayList<String>()
            ExtraLogsAppender(LineLogger("PhotoPOI : ${holder.pointOfInformation.id}")).invoke(lines)
            AppController.getAppImplementation().sendCrashLogs(lines)
        } catch (e: Throwable) {
        }
        // This block has its own try, so a failure on the point line still lets the furniture line
        // and the final report go out.
        try {
            val lines = ArrayList<String>()
            ExtraLogsAppender(LineLogger("Furniture : ${holder.pointOfInformation.furnitureId}")).invoke(lines)
            AppController.getAppImplementation().sendCrashLogs(lines)
        } catch (e: Throwable) {
        }
        reporter.report(config)
    }
}
