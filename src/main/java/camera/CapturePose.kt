/*
 * Holds the pose that a capture records. Until it is set, the pose sits at the origin, looks down
 * negative z with y up, and has a zero field of view.
 */
package camera

import app.capture.ViewCapture
import com.badlogic.gdx.math.Vector3

/**
 * A capture's camera as the editor applies it: position, direction and up vectors, and field of
 * view in degrees.
 */
class CapturePose : ViewCapture() {
    var position: Vector3 = Vector3()
    var direction: Vector3 = Vector3(0f, 0f, -1f)
    var up: Vector3 = Vector3(0f, 1f, 0f)
    var fov: Float = 0f
}
