package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.SaveToFileAction
import app.documents.cache.DocumentCache
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File

/**
 * Base capture session: keeps the captured photo file and the [capture] it is saved to.
 */
abstract class CaptureSessionBase : AbstractCaptureSession() {
    /**
     * Captured photo (null if not captured)
     */
    var file: File? = null
    /**
     * When true, photoFile ignores the local file and returns only the capture's original photo.
     */
    var usesOriginal = false

    var capture: BaseCapture? = null
    /**
     * Lookup order: original photo if usesOriginal, then an existing local file, then the
     * capture's photo, then its original photo; null when none applies.
     */
    fun photoFile(): File? {
        return if (usesOriginal) {
            DocumentCache.existingFile(capture?.originalPhoto)
        } else if (file != null && file!!.exists()) {
            file
        } else if (capture != null) {
            if (capture!!.photo != null) {
                DocumentCache.existingFile(capture!!.photo)
            } else if (capture!!.originalPhoto != null) {
                DocumentCache.existingFile(capture!!.originalPhoto)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Only dispatches in eraser mode; the file passed may be null.
     */
    fun saveEraserFile(host: ConfiguratorHost) {
        if (host.state.mode3d == Mode3d.ERASER) {
            host.holder.dispatch(SaveToFileAction(photoFile()))
        }
    }

    /**
     * Kill session, delete any file and clear the controller.
     */
    open fun release() {
        // Runs before the controller is dropped so the temporary photo is deleted.
        clearFile()
        controller = null
    }

    /**
     * Clears the capture and deletes the captured photo.
     */
    fun clearFile() {
        // Resetting usesOriginal below matters too: left true, photoFile would keep reading a
        // cleared capture.
        capture = null
        if (file != null) {
            file!!.delete()
            file = null
        }
        usesOriginal = false
    }

    /**
     * Copies the photo to the capture's final file, saves [capture], then clears the session.
     */
    fun finishCapture(host: ConfiguratorHost) {
        // Local copies let the checks below smart-cast, since the properties are mutable.
        val capture1 = capture
        val file1 = file
        if (capture1 != null) {
            // Saves only when there is a photo source: the original, or a local file that still
            // exists on disk.
            if (usesOriginal || file1 != null && file1.exists()) {
                var existingPath: String? = null
                if (!usesOriginal) {
                    existingPath = if (file1 != null) file1.absolutePath else null
                    // The file field is nulled so clearFile below does not delete the photo just
                    // handed over as existingPath.
                    file = null
                }
                var capturePath =
                    if (capture1.originalPhoto == null) photoFile()?.absolutePath else capture1.originalPhoto
                capturePath = BaseCapture.correctedCapturePath(capturePath)
                capture1.photo =
                    Model.files().updateUniqueFile(capture1.photo, existingPath, capturePath)
                host.state.save(capture1)
            }
            (this as CaptureController2).dispatch(CaptureModeSync(this))
        }
        // The eraser saves the photo before the session is cleared. Clearing runs whether or not a
        // capture existed, so the session always ends empty.
        saveEraserFile(host)
        clearFile()
    }

    enum class ProcessingType {
        NATIVE_PROCESSING
    }
}
