package app.capture.flow

import java.io.Serializable

/**
 * A pair of camera lengths along x ([first]) and y ([second]): the focal length or the sensor
 * size of the camera a photo was taken with.
 */
data class FocalLength(val first: Float, val second: Float) : Serializable
