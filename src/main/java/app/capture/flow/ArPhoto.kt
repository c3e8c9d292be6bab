/*
 * Handles one pose: it reads the ARCore session's current camera image and converts it from YUV to
 * RGB pixel by pixel. It writes the result as a JPEG at quality 90 into a new file of the user
 * capture cache directory, then builds and emits a UserCapture carrying that file and the pose.
 * The tracking source must be an ArTracker, or the cast throws. Any exception while reading or
 * writing the image ends accept before a capture is emitted, and use closes the image and the
 * stream either way.
 */
package app.capture.flow

import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image
import app.ar.scene.ArTracker
import app.capture.ViewCapture
import app.core.util.geometry.GravityOrientation
import app.documents.cache.DocumentCache
import app.quadenix.room.layout.ViewerEngine
import app.services.EditorResults
import app.services.ServiceLocator
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import io.reactivex.rxjava3.functions.Consumer
import java.io.File

/**
 * The AR photo, once the engine hands out the AR view's pose (CaptureRequestAction): ARCore's
 * camera image of the moment becomes the capture's photo, and the user capture, with the pose as
 * its camera, goes to the editor results, where the captures collect it (handleUserCaptures).
 */
class ArPhoto(private val engine: ViewerEngine) : Consumer<ViewCapture> {
    override fun accept(pose: ViewCapture) {
        val file = File(DocumentCache.cacheDirectory(DirectoryType.USER_CAPTURE), BaseCapture.captureFileName())
        (engine.contextualVisibility.trackingSource as ArTracker).session.update().acquireCameraImage().use { image ->
            file.outputStream().use { bitmap(image).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val capture = UserCapture().apply {
            originalPhoto = file.absolutePath
            cameraPosition = GravityOrientation(pose.position.x, pose.position.y, pose.position.z)
            cameraDirection = GravityOrientation(pose.direction.x, pose.direction.y, pose.direction.z)
            cameraUp = GravityOrientation(pose.up.x, pose.up.y, pose.up.z)
            originalCameraPosition = cameraPosition
            originalCameraDirection = cameraDirection
            originalCameraUp = cameraUp
        }
        (ServiceLocator.captureService() as EditorResults).userCapture.tryEmit(capture)
    }

    /** ARCore's CPU image (YUV 4:2:0; its U and V planes share their strides) as RGB. */
    private fun bitmap(image: Image): Bitmap {
        val (y, u, v) = image.planes
        // Index i runs row by row: with width 640, i = 1300 is row 2, column 20.
        val pixels = IntArray(image.width * image.height) { i ->
            val row = i / image.width
            val column = i % image.width
            // Bytes are signed in Kotlin, so masking with 0xff reads them as 0 to 255: a stored
            // -56 becomes 200.
            val luma = (y.buffer.get(row * y.rowStride + column * y.pixelStride).toInt() and 0xff).toFloat()
            // Each chroma sample covers a 2x2 pixel block: pixel row 5, column 7 reads chroma row
            // 2, column 3.
            val chroma = row / 2 * u.rowStride + column / 2 * u.pixelStride
            val cb = (u.buffer.get(chroma).toInt() and 0xff) - 128
            val cr = (v.buffer.get(chroma).toInt() and 0xff) - 128
            // Results are clamped to 0..255: luma 200 with cr 50 gives red 200 + 70.1 = 270,
            // stored as 255.
            Color.rgb(
                (luma + 1.402f * cr).toInt().coerceIn(0, 255),
                (luma - 0.344f * cb - 0.714f * cr).toInt().coerceIn(0, 255),
                (luma + 1.772f * cb).toInt().coerceIn(0, 255),
            )
        }
        return Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
    }
}
