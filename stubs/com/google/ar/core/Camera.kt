// Stand-in for ARCore, which needs a device camera: the camera of a frame, with fixed intrinsics
// of a 4:3 phone camera of about 65 degrees horizontal view.
package com.google.ar.core

/**
 * The intrinsics of the CPU image and of the GPU texture of the camera.
 */
class Camera internal constructor() {
    val imageIntrinsics: CameraIntrinsics = CameraIntrinsics(floatArrayOf(500f, 500f), intArrayOf(640, 480))

    /** The same view as the image, at three times its resolution. */
    val textureIntrinsics: CameraIntrinsics = CameraIntrinsics(floatArrayOf(1500f, 1500f), intArrayOf(1920, 1440))
}

/**
 * Focal length (x, y) in pixels and image dimensions (width, height) of a camera image.
 */
class CameraIntrinsics internal constructor(
    private val focalLength: FloatArray,
    private val imageDimensions: IntArray,
) {
    fun getFocalLength(): FloatArray = focalLength.copyOf()

    fun getImageDimensions(): IntArray = imageDimensions.copyOf()
}
