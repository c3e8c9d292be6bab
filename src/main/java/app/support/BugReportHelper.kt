/*
 * Holds the shared flags of the bug report flow and decides what follows a document download:
 * write an HTML report, log a silent crash report, or show that nothing failed. sendErrorReport
 * takes a snapshot of the failed download ids in AssetDownloader and the duplicates in
 * CacheRepository, then clears both. In debug mode it starts a ReportSendAction under the
 * "DEBUG_DOWNLOAD" key. Otherwise it appends the ids to the logs and passes a SILENT ReportConfig
 * to the error handler. ReportWriter uses fileableLabel and getReportFile to build the report and
 * decide where it goes.
 */
package app.support

import android.app.Activity
import app.activities.base.BaseActivity
import app.catalog.tasks.CacheRepository
import app.core.ComponentAccess
import app.crash.report.CrashReporter
import app.crash.report.ExtraLogsAppender
import app.crash.report.LineLogger
import app.configurator.load.AssetDownloader
import app.lib.core.shared.logic.tasks.Subscriptions
import app.analytics2.AppController
import app.text.util.Pair2
import app.text.util.callback.ProjectCallback
import app.secure.prefs.AppParameters
import com.google.android.gms.internal.measurement.zzds
import com.google.common.base.Joiner
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import java.io.File

/** Helpers for the bug report feature.  */
object BugReportHelper {
    /**
     * Gates restartApp: while false, restartApp returns at once, without reloading the store or
     * relaunching the splash screen.
     */
    var reportEnabled: Boolean = false
    /**
     * Chooses the branch in sendErrorReport: true writes the HTML report or shows a "no error"
     * notice; false sends a silent crash report with the failed ids in the logs.
     */
    var debugMode: Boolean = false

    // Reset to null when no error is detected, false when the notice could not be shown.
    var reportErrorsShown: Boolean? = null
    var restartPending: Boolean = false

    /**
     * Gets the file type labels, used to display a human readable message identifying a fileable in the bug report.
     *
     * @param fileableType The fileable type.
     * @return Pair of the URL path part (may be null) and the displayed label.
     */
    fun fileableLabel(fileableType: String): Pair<String?, String> {
        // Returns the back-office URL segment and a French label for a fileable type. A null
        // segment means ReportWriter adds no "Sur gestion" link. For example, "furniture" gives
        // ("furnitures", " du meuble "), and the link becomes the catalog base plus "furnitures/"
        // plus the id. An unknown type such as "door" gives (null, "door"), so the raw type is
        // shown.
        when (fileableType) {
            "accessory" -> {
                return Pair("accessories", " de l'accessoire ")
            }
            "collection" -> {
                return Pair(
                    "collections",
                    " de la collection "
                )
            }
            "apppersonalization" -> {
                return Pair(null, " de la personnalisation ")
            }
            "markerset" -> {
                return Pair(null, " du marqueur ")
            }
            "furniture" -> {
                return Pair("furnitures", " du meuble ")
            }
            "homepage" -> {
                return Pair(
                    "homepages",
                    " de la page d'accueil "
                )
            }
            "shortcut" -> {
                return Pair(null, " du raccourci ")
            }
            "category" -> {
                return Pair("categories", " de la catégorie ")
            }
            "shade" -> {
                return Pair("shades", " du coloris ")
            }
            "theme" -> {
                return Pair(null, " du thème ")
            }
            "trend" -> {
                return Pair("trends", " de la tendance ")
            }
            "structure" -> {
                return Pair("structures", " de la structure ")
            }
            "accessorization::theme" ->
                return Pair(null, " du thème d'assemblage ")
            "capture" -> {
                return Pair(
                    "captures",
                    " de la capture serveur "
                )
            }
            "catalog" -> {
                // The segment is empty rather than null, so ReportWriter still builds a link for a
                // catalog.
                return Pair("", " du catalogue ")
            }
            "pointofinformation" -> {
                return Pair(null, " du point d'information ")
            }
            else -> return Pair(null, fileableType)
        }
    }

    /**
     * Only builds the path (downloads directory, then "Rapports de bugs", then "Rapport.html"). It
     * creates nothing; ReportWriter creates the folder when it is missing.
     */
    fun getReportFile(): File {
        val dir =
            File(
                Model.files()
                    .externalDirectoryFor(ExternalDirectoryType.DOWNLOADS), "Rapports de bugs"
            )
        return File(dir, "Rapport.html")
    }

    fun restartApp(activity: Activity) {
        if (!reportEnabled) return
        // Store load errors go to SilentErrorReporter and are reported silently. Credentials are
        // cleared before the splash screen is launched in its default download mode.
        ComponentAccess.instance!!.store.loadSafely(true, null, SilentErrorReporter)
        AppParameters.clearCredentials()
        val mode = SplashScreenActivity.defaultDownloadMode()
        SplashScreenActivity.launch(activity, mode)
    }

    /**
     * Wraps each throwable it receives in a SILENT ReportConfig and reports it.
     */
    object SilentErrorReporter : ProjectCallback<Throwable> {
        override fun call(throwable: Throwable) {
            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable).report()
        }
    }

    fun sendErrorReport(
        subscriptions: Subscriptions,
        errorHandler: (CrashReporter.ReportConfig) -> Unit,
        onEndOfRestore: ((String) -> Unit)?,
        activity: Activity
    ) {
        // Either list being non-empty counts as a failure; only when both are empty does the "no
        // error" branch run.
        if ((!AssetDownloader.Companion.downloadedIds.isEmpty()) || (!CacheRepository.duplicates.isEmpty())) {
            val documents: Set<String> = AssetDownloader.Companion.downloadedIds.toSet()
            val duplicates: Set<Pair2<Long, String>> = CacheRepository.duplicates.toSet()
            // The copies are taken before clearing, so the report works on a snapshot and the next
            // check starts from empty.
            AssetDownloader.Companion.downloadedIds.clear()
            CacheRepository.duplicates.clear()
            if (BugReportHelper.debugMode) {
                // onReport is null here, so ReportWriter writes the HTML to the report file, and a
                // write IOException reaches errorHandler.
                subscriptions.start(
                    "DEBUG_DOWNLOAD",
                    ReportSendAction(documents, duplicates, null, errorHandler, activity)
                )
            } else {
                val exception = IllegalStateException("Failed to download some documents")
                val config = CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, exception)

                // Log the ids of the documents that failed
                val message = Joiner.on(",").join(documents)
                val lineLogger = LineLogger(message)
                val logsAppender = ExtraLogsAppender(lineLogger)

                // Any failure while appending logs is swallowed, so errorHandler still receives
                // the config.
                try {
                    val logs = mutableListOf<String>()
                    logsAppender.invoke(logs)
                    AppController.getAppImplementation().appendLogs(logs)
                } catch (ignored: Throwable) {
                }

                errorHandler(config)
            }
        } else {
            if (BugReportHelper.debugMode) {
                // Null marks "no error detected", and the stale report file is deleted so an old
                // report is not left behind.
                BugReportHelper.reportErrorsShown = null
                val file = BugReportHelper.getReportFile()
                if (file.exists()) {
                    file.delete()
                }
                // Show a notice that no error was found
                if (activity is BaseActivity) {
                    zzds.T(activity, "Aucune erreur détectée", -2, null, null, false)
                } else {
                    // Only a BaseActivity shows the notice; for any other activity the flag is set
                    // to false.
                    BugReportHelper.reportErrorsShown = false
                }
                // Runs in this branch only; restartApp itself still does nothing unless
                // reportEnabled is true.
                BugReportHelper.restartApp(activity)
            }
        }
    }
}
