/*
 * Builds an HTML report from a ReportSendAction's failed document ids and duplicate entries, then
 * passes it to onReport or writes it to the report file. Each failed document gets a file link, a
 * French file type label, a fileable label from BugReportHelper.fileableLabel, and a back-office
 * link when a catalog and URL segment exist. Duplicates get the same label and link. Before the
 * output step, an existing report file is deleted; if there is none, the report directory is
 * created.
 */
package app.support

import app.data.db.DataLayer
import app.catalog.tasks.CacheRepository
import app.crash.report.CrashReporter
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import java.io.File
import java.io.IOException

class ReportWriter(val params: ReportSendAction) : Runnable {
    /**
     * Runs on a Thread.
     */
    override fun run() {
        // Ids that do not parse as Long are dropped, so {"12", "abc"} queries only 12. An id with
        // no stored document yields no line.
        val files = CacheRepository.instance!!.documentDao().documentsFor(params.documents.mapNotNullTo(HashSet()) { it.toLongOrNull() })
        val sBuilder = StringBuilder(4000)
        sBuilder.append("<!DOCTYPE html><html><body>")
        val catalog = DataLayer.instance!!.catalogs().getCatalog(true)
        // With no current catalog, urlBase stays null and no "Sur gestion" link is added anywhere.
        val urlBase =
            if (catalog == null) null else "https://backoffice.example/admin/catalogs/${catalog.id}/"
        // The heading depends on params.documents, not on files, so it appears even when the
        // lookup returns nothing.
        if (!params.documents.isEmpty()) {
            sBuilder.append("<h1>Fichiers Manquants :</h1>")
            for (failedDocument in files) {
                val url = failedDocument.url()
                if (url != null) {
                    val fileName = zzds.l0(url)
                    sBuilder.append("<a target=\"_blank\" href=\"")
                    sBuilder.append(url)
                    sBuilder.append("\"> Fichier : ")
                    sBuilder.append(fileName)
                    sBuilder.append("</a> : ")
                } else {
                    sBuilder.append("No URL : ")
                }
                val type = failedDocument.fileType()
                val niceType: String
                if (type != null) {
                    // Known types get a French label; any other type falls back to the raw
                    // fileType string.
                    niceType = when (type) {
                        "model" -> "Le g3dj "
                        "param" -> "Le fichier paramétrique "
                        "datfile" -> "Le dat "
                        "photo" -> "La photo "
                        "ttf" -> "La police de caractère "
                        "xmlfile" -> "Le xml "
                        "catalogbackground" -> "Le fond du catalogue "
                        "texture" -> "La texture "
                        "anchor" -> "L'ancre "
                        else -> failedDocument.fileType()
                    }
                } else {
                    niceType = failedDocument.fileType()
                }
                sBuilder.append(niceType)
                // A null fileable type becomes "", which fileableLabel returns as (null, ""): an
                // empty label and no link.
                val fileableType = failedDocument.fileableType()?.value().orEmpty()
                val (uriPart, displayedType) = BugReportHelper.fileableLabel(fileableType)
                sBuilder.append(displayedType)
                sBuilder.append(" d'id ")
                sBuilder.append(failedDocument.fileableId())
                sBuilder.append(".")
                val fileableId = failedDocument.fileableId()
                var linkDynamicUrl: String? = null
                if (urlBase != null && uriPart != null) {
                    linkDynamicUrl = StringBuilder().append(" <a target=\"_blank\" href=\"")
                        .append(urlBase).append(uriPart).append('/').append(fileableId)
                        .append("\">Sur gestion</a>").toString()
                }
                linkDynamicUrl?.let { sBuilder.append(it) }
                sBuilder.append("<br/><br/>")
            }
        }

        // Writing the duplicates
        if (!params.duplicates.isEmpty()) {
            sBuilder.append("<h1>Eléments contenant des modèles ou des ancres dupliquées :</h1>")
            for (duplicate in params.duplicates) {
                val fileableId = duplicate.first
                val fileableType = duplicate.second
                val (uriPart, displayedType) = BugReportHelper.fileableLabel(fileableType)
                sBuilder.append("Un élément $displayedType d'id $fileableId est dupliqué.")
                var linkDynamicUrl: String? = null
                if (urlBase != null && uriPart != null) {
                    linkDynamicUrl = StringBuilder().append(" <a target=\"_blank\" href=\"")
                        .append(urlBase).append(uriPart).append('/').append(fileableId)
                        .append("\">Sur gestion</a>").toString()
                }
                linkDynamicUrl?.let { sBuilder.append(it) }
                sBuilder.append("<br/><br/>")
            }
        }
        sBuilder.append("</body></html>")
        val reportFile = BugReportHelper.getReportFile()
        // When the file exists, its folder exists too, so the folder is created only in the else
        // branch.
        if (reportFile.exists()) {
            // Remove a previous report
            reportFile.delete()
        } else {
            val reportDirectory =
                File(
                    Model.files()
                        .externalDirectoryFor(ExternalDirectoryType.DOWNLOADS), "Rapports de bugs"
                )
            if (!reportDirectory.exists()) {
                reportDirectory.mkdirs()
            }
        }
        // With onReport set, the HTML goes to the callback and nothing is written to disk, even
        // though a previous report has already been deleted.
        if (null != params.onReport) {
            params.onReport.invoke(sBuilder.toString())
        } else {
            try {
                Model.files()
                    .writeStringToFile(reportFile.absolutePath, sBuilder.toString())
            } catch (exception: IOException) {
                // A write failure is wrapped in a SILENT ReportConfig and handed to onError
                // instead of being thrown.
                params.onError(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, exception))
            }
        }
    }
}
