// Stand-in for ARCore, which needs a device camera and motion sensors: a rigid transform in
// metres.
package com.google.ar.core

/**
 * A translation (x, y, z) and a rotation quaternion (x, y, z, w).
 */
class Pose(translation: FloatArray, rotation: FloatArray) {
    private val tx = translation[0]
    private val ty = translation[1]
    private val tz = translation[2]
    private val qx = rotation[0]
    private val qy = rotation[1]
    private val qz = rotation[2]
    private val qw = rotation[3]

    /** Writes the pose as a column-major 4x4 matrix at dest[offset]. */
    fun toMatrix(dest: FloatArray, offset: Int) {
        // Column 0, 1, 2: the rotated axes; column 3: the translation.
        dest[offset + 0] = 1f - 2f * (qy * qy + qz * qz)
        dest[offset + 1] = 2f * (qx * qy + qz * qw)
        dest[offset + 2] = 2f * (qx * qz - qy * qw)
        dest[offset + 3] = 0f
        dest[offset + 4] = 2f * (qx * qy - qz * qw)
        dest[offset + 5] = 1f - 2f * (qx * qx + qz * qz)
        dest[offset + 6] = 2f * (qy * qz + qx * qw)
        dest[offset + 7] = 0f
        dest[offset + 8] = 2f * (qx * qz + qy * qw)
        dest[offset + 9] = 2f * (qy * qz - qx * qw)
        dest[offset + 10] = 1f - 2f * (qx * qx + qy * qy)
        dest[offset + 11] = 0f
        dest[offset + 12] = tx
        dest[offset + 13] = ty
        dest[offset + 14] = tz
        dest[offset + 15] = 1f
    }
}
