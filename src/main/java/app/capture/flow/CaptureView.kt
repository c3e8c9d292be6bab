package app.capture.flow

import app.text.util.capture.CameraPose
import app.text.util.capture.CameraVector
import java.io.File

/**
 * Receives the saved photo with its camera pose and orientation vectors, and is told when
 * capturing has finished.
 */
interface CaptureView {
    fun onPhotoSaved(photo: File, pose: CameraPose, up: CameraVector, forward: CameraVector)

    fun onFinished()
}
