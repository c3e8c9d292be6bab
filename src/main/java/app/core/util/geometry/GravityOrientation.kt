package app.core.util.geometry

import java.io.Serializable

/**
 * A direction or point in 3D given by its three components: a sensor reading (gravity,
 * gyroscope) or a camera's position, direction and up vector.
 */
data class GravityOrientation(val x: Float, val y: Float, val z: Float) : Serializable
