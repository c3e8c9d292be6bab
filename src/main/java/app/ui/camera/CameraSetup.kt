/*
 * Defaults place the camera at the origin looking along negative z with y up, with fov 0 and no
 * photo, which clears the background if shown as is.
 */
package app.ui.camera

import app.capture.ViewCapture
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Vector3

/**
 * A photo and the camera it was taken with (position, direction and up vectors, field of view in
 * degrees): what the 3D view puts behind the scene, and the view it restores, when it shows a
 * capture.
 */
class CameraSetup : ViewCapture() {
    var position: Vector3 = Vector3()
    var direction: Vector3 = Vector3(0f, 0f, -1f)
    var up: Vector3 = Vector3(0f, 1f, 0f)
    var fov: Float = 0f

    /** The photo shown behind the scene; null clears the background. */
    var pixmap: Pixmap? = null
}
