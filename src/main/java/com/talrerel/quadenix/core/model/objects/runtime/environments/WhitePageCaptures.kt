/*
 * Holds at most one white page photo for a project. set, merge and clear replace or drop it, and
 * copyIn hands another holder a copy.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments

import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.io.Serializable

/**
 * The white page photo of a project: a project shows one at most.
 */
class WhitePageCaptures : Serializable {
    private var capture: WhitePageCapture? = null

    /**
     * The JVM name avoids a clash with the isEmpty() function.
     */
    @get:JvmName("isEmptyProperty")
    val isEmpty: Boolean
        get() = capture == null

    fun isEmpty(): Boolean = capture == null

    fun capture(): WhitePageCapture? = capture

    fun set(capture: WhitePageCapture?) {
        this.capture = capture
    }

    /**
     * Keeps [capture] as the capture of the project, the white page environment holding a single
     * photo.
     */
    fun merge(capture: WhitePageCapture) {
        // Replaces any capture held, as set does, but takes no null.
        this.capture = capture
    }

    fun clear() {
        capture = null
    }

    /**
     * Replaces the capture of [target] by a copy of this one.
     */
    fun copyIn(target: WhitePageCaptures) {
        // A null capture empties the target.
        target.capture = capture?.copy()
    }
}
