package app.capture.flow

import app.core.util.geometry.GravityOrientation

/**
 * What a new [com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture]
 * is built from: the [controller] (its draft's photo, camera and sensor data, its field of view),
 * the detected [page] and the estimated camera.
 */
class WhitePageCaptureData(
    val controller: WhitePageController,
    val page: String,
    val cameraPosition: GravityOrientation,
    val cameraDirection: GravityOrientation,
    val cameraUp: GravityOrientation,
)
