package app.capture.flow

import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import app.chooser.controller.ConfiguratorHost
import command.MaskSaver
import java.io.File

/**
 * Starts the native processing task on the current photo when the dialog manager is not
 * busy and mask processing is available. The task gets the photo path and the temporary
 * capture path derived from the capture's original photo (or the photo itself).
 */
internal class NativeCaptureProcessor(
    private val captureSession: CaptureSessionBase,
) : (ConfiguratorHost) -> Unit {

    override fun invoke(host: ConfiguratorHost) {
        // Without a current photo there is nothing to process, so the task is not started.
        val photo = captureSession.currentPhotoFile() ?: return
        val photoPath = photo.absolutePath
        // The mask path is derived from the original photo when the capture has one, so a
        // reprocessed photo reuses the original's temporary capture path.
        val artworkPath = captureSession.capture?.originalPhoto ?: photoPath
        val maskPath = BaseCapture.temporaryCapturePath(artworkPath)

        val dialogs = host.dialogManager
        // The checks run after the paths are built, but nothing is started while a dialog is busy
        // or mask saving is unavailable.
        if (dialogs.isBusy || !MaskSaver.isAvailable()) return

        dialogs.setBusy(true)
        host.captureController.execute(
            CaptureSessionBase.ProcessingType.NATIVE_PROCESSING,
            NativeProcessingTask(
                captureSession = captureSession,
                host = host,
                photoPath = photoPath,
                maskPath = maskPath,
            ),
        )
    }
}
