// Stand-in for ARCore, which needs a device camera and motion sensors: the session tracks
// nothing until a test (or the start's `plane` step) feeds it a plane with addPlane.
package com.google.ar.core

import android.content.Context
import android.content.pm.PackageManager
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException

/**
 * An AR session: the planes it tracks and the frames it gives. As ARCore's, it needs ARCore (the
 * `com.google.ar.core` app) installed on the device.
 */
class Session(context: Context) {
    init {
        try {
            // Only the presence of the ARCore package is checked here; ARCore's constructor also
            // throws when the installed ARCore is too old or the device is not supported.
            context.packageManager.getPackageInfo("com.google.ar.core", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            throw UnavailableArcoreNotInstalledException()
        }
    }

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

    /** Releases the session: it tracks nothing more. */
    fun close() {
        planes.clear()
    }
}
