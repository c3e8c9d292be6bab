package com.talrerel.quadenix.core.utils.transform

/** A rotation in 3D space as a quaternion (x, y, z, w); the default is no rotation. */
data class Rotation(val x: Float = 0f, val y: Float = 0f, val z: Float = 0f, val w: Float = 1f)
