/*
 * Saves the generated HTML report under a fixed name in the downloads directory, replacing any
 * earlier report, then shows a message and finishes the script.
 */
package app.configuration.export

import app.analytics2.AppController
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import io.reactivex.rxjava3.functions.Consumer
import org.apache.commons.io.FileExistsException
import java.io.File

class ReportFileWriter<T>(
    val step: ReportGenerationTask,
) : Consumer<Any> {
    override fun accept(
        reportContents: Any,
    ) {
        val html = reportContents as String
        val htmlFile = File(
            Model.files().externalFileFor(
                ExternalDirectoryType.DOWNLOADS,
                "ecolix_report.html"
            )
        )
        // If an old report cannot be deleted, the exception is thrown before the try, so the
        // handleFailure below does not receive it.
        if (htmlFile.exists() && !htmlFile.delete()) {
            throw FileExistsException("Could not delete old report !")
        }
        // Failures while writing, showing the message or finishing the script all go to
        // handleFailure instead.
        try {
            Model.files().writeStringToFile(
                htmlFile.absolutePath,
                html
            )
            AppController.appImplementation.showMessage("Rapport ecolix genere !", true)
            step.presenter.finishScript(step.view)
        } catch (e: Exception) {
            step.presenter.handleFailure(step.view, e)
        }
    }
}
