// Stand-in for ARCore, which needs a device camera and motion sensors: the session tracks
// nothing until a test feeds it a plane with addPlane.
package com.google.ar.core

import android.content.Context

/**
 * An AR session: the planes it tracks and the frames it gives.
 */
class Session(@Suppress("UNUSED_PARAMETER") context: Context) {
    private val planes = mutableListOf<Plane>()

    /** Test entry: the session now tracks this plane, as if the camera had found it. */
    fun addPlane(plane: Plane) {
        planes.add(plane)
    }

    /** The latest frame; its light estimate is valid only while something is tracked. */
    fun update(): Frame = Frame(
        Camera(),
        LightEstimate(if (planes.isEmpty()) LightEstimate.State.NOT_VALID else LightEstimate.State.VALID),
    )

    /** The tracked items of a type: the fed planes, or nothing for other types. */
    fun <T> getAllTrackables(filterType: Class<T>): Collection<T> = planes.filterIsInstance(filterType)
}
