// Stand-in for ARCore, which needs a device camera and motion sensors: a plane that a test feeds
// to the session, as the camera would find one.
package com.google.ar.core

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A rectangle of the given extents (metres) around its centre pose, in the pose's x-z plane.
 */
class Plane(val centerPose: Pose, val extentX: Float, val extentZ: Float, val type: Type) {

    /** The boundary as x, z pairs in the plane's local frame, counter-clockwise. */
    val polygon: FloatBuffer
        get() {
            val x = extentX / 2f
            val z = extentZ / 2f
            // Always these four corners of the extents rectangle, whereas ARCore's polygon is the
            // boundary it detected and may have more vertices.
            val corners = floatArrayOf(-x, -z, -x, z, x, z, x, -z)
            // A direct native-order buffer, as ARCore gives.
            return ByteBuffer.allocateDirect(corners.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(corners).apply { rewind() }
        }

    enum class Type { HORIZONTAL_UPWARD_FACING, HORIZONTAL_DOWNWARD_FACING, VERTICAL }
}
