package app.capture.flow

import app.capture.flow.CameraResolution as CameraPose
import app.capture.flow.FocalLength as CameraVector
import java.io.File

/**
 * Receives the saved photo with its camera pose and orientation vectors, and is told when
 * capturing has finished.
 */
interface CaptureView {
    fun onPhotoSaved(photo: File, pose: CameraPose, up: CameraVector, forward: CameraVector)

    fun onFinished()
}
