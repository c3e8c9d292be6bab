package app.capture.flow

import java.io.Serializable

/**
 * Largest resolution of the camera a photo was taken with: [first] is the width and [second]
 * the height, in pixels.
 */
data class CameraResolution(val first: Int, val second: Int) : Serializable
