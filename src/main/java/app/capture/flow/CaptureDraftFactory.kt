/*
 * Builds a CaptureDraft from the name and camera orientation fixed at construction, plus the
 * sensor data in the controller's current draft. It also copies that draft's main photo into the
 * user capture cache under the capture id.
 */
package app.capture.flow

import app.documents.cache.DocumentCache
import app.text.util.capture.Capture
import app.text.util.capture.CaptureDraft
import app.text.util.capture.GravityOrientation
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import java.io.File

class CaptureDraftFactory<T : CaptureDraft>(
        val whitePageController: WhitePageController,
        val name: String,
        val position: GravityOrientation,
        val direction: GravityOrientation,
        val up: GravityOrientation
) : CaptureDraft.Factory {

    override fun createCapture(captureId: String): Capture {
        val result = CaptureDraft()
        result.captureName = name
        // The controller's draft must be non-null at every read in this method, or the !! throws
        // NullPointerException.
        result.gravity = whitePageController.draft!!.gravity()
        result.gyroscope = whitePageController.draft!!.gyroscope()
        result.cameraPosition = position
        result.cameraDirection = direction
        result.cameraUp = up
        result.fieldOfView = whitePageController.computeFieldOfView()
        result.maxCameraResolution = whitePageController.draft!!.maxCameraResolution()
        result.focalLength = whitePageController.draft!!.focalLength()
        result.sensorSize = whitePageController.draft!!.sensorSize()
        // The target is a file named after captureId in the USER_CAPTURE cache directory;
        // photoPath takes whatever path updateUniqueFile returns.
        result.photoPath = Model.files().updateUniqueFile(null, whitePageController.draft!!.mainPhoto(), File(DocumentCache.cacheDirectory(DirectoryType.USER_CAPTURE), captureId).absolutePath)

        return result
    }

}
