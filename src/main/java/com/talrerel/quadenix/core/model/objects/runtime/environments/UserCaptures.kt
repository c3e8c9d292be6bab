/*
 * Keeps the user's room photos in insertion order without duplicates, with the first one the one
 * shown. add keeps an existing equal capture, while merge replaces it with the new object and
 * moves it to the end. copyIn fills another holder with each capture's copy().
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments

import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import java.io.Serializable

/**
 * The room photos of a project, in the order they were added; the first one is shown.
 */
class UserCaptures : Serializable {
    private val captures: LinkedHashSet<UserCapture> = LinkedHashSet()

    @get:JvmName("isEmptyProperty")
    val isEmpty: Boolean
        get() = captures.isEmpty()

    fun isEmpty(): Boolean = captures.isEmpty()

    /**
     * Returns the live set, not a copy.
     */
    fun all(): Set<UserCapture> = captures

    fun first(): UserCapture? = captures.firstOrNull()

    fun add(capture: UserCapture) {
        // A capture equal to one already held is ignored, and the held one stays.
        captures.add(capture)
    }

    fun add(captures: Collection<UserCapture>) {
        this.captures.addAll(captures)
    }

    /**
     * Adds [captures], replacing those equal to one of them.
     */
    fun merge(captures: Collection<UserCapture>) {
        // Removing first makes the new objects replace equal old ones and go to the end. For
        // example, [a, b, c] merged with [b'] equal to b gives [a, c, b'].
        this.captures.removeAll(captures.toSet())
        this.captures.addAll(captures)
    }

    fun clear() {
        captures.clear()
    }

    /**
     * Replaces the captures of [target] by copies of these.
     */
    fun copyIn(target: UserCaptures) {
        // The target's own captures are cleared first, so it ends with exactly copies of these, in
        // the same order.
        target.captures.clear()
        captures.forEach { target.captures.add(it.copy()) }
    }
}
