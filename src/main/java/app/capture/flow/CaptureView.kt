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

    // For _CameraFragmentBase: the white page camera's calls.
    /**
     * The camera runs its preview again right after a shot: the sensor readings of the shot are
     * taken now ([onFinished]), before the photo is written.
     */
    fun startPreview() = onFinished()

    /** The camera wrote its shot to [file]; its specs go with it to [onPhotoSaved]. */
    fun takePhoto(
        file: File,
        resolution: app.base.core.domain.geometry.vectors.Resolution,
        focalLength: app.base.core.domain.geometry.vectors.Vector2F,
        sensorSize: app.base.core.domain.geometry.vectors.Vector2F,
    ) = onPhotoSaved(
        file,
        CameraPose(resolution.first, resolution.second),
        CameraVector(focalLength.first, focalLength.second),
        CameraVector(sensorSize.first, sensorSize.second),
    )
}
