/*
 * Bundles the inputs for a new white-page capture, and the from extension, called as
 * WhitePageCapture.from(data), builds the capture from them in one pass. The controller's draft
 * must already exist, since from dereferences it with !! and throws otherwise. The field of view
 * is computed from the controller when from runs, not when the data is made.
 */
package app.capture.flow

import app.core.util.geometry.GravityOrientation
import app.documents.cache.DocumentCache
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.io.File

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

/**
 * A new capture from [data]: the draft's photo copied into the user capture directory, the
 * draft's camera and sensor data, the field of view, the detected page and the estimated camera
 * (current and original values equal).
 */
fun WhitePageCapture.Companion.from(data: WhitePageCaptureData): WhitePageCapture {
    val draft = data.controller.draft!!
    val capture = WhitePageCapture()
    /**
     * The photo goes to a fresh path in the user capture directory, and the capture keeps the path
     * that updateUniqueFile returns.
     */
    capture.originalPhoto = Model.files().updateUniqueFile(
        null,
        draft.mainPhoto(),
        File(DocumentCache.cacheDirectory(DirectoryType.USER_CAPTURE), BaseCapture.captureFileName()).absolutePath,
    )
    capture.setCameraInfo(draft.maxCameraResolution(), draft.focalLength(), draft.sensorSize())
    capture.gravity = draft.gravity()
    capture.gyroscope = draft.gyroscope()
    capture.setFov(data.controller.computeFieldOfView())
    capture.detectedPage = data.page
    capture.cameraPosition = data.cameraPosition
    capture.originalCameraPosition = data.cameraPosition
    capture.cameraDirection = data.cameraDirection
    capture.originalCameraDirection = data.cameraDirection
    capture.cameraUp = data.cameraUp
    capture.originalCameraUp = data.cameraUp
    return capture
}
