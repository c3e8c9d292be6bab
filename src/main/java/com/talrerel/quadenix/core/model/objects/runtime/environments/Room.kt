/*
 * Holds the room configuration of a project and whether it is shown. set and clear both make it
 * visible again, while hide only changes visibility and keeps the configuration. copyIn gives
 * another Room its own copy of the configuration.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import java.io.Serializable

/**
 * The 3D room of a project: a configuration of a room furniture, which the user may hide without
 * removing it.
 */
class Room : Serializable {
    private var configuration: Configuration? = null

    /**
     * False once the user hid the room.
     */
    var isVisible: Boolean = true
        /**
         * Only set, hide, clear and copyIn change visibility.
         */
        private set

    /**
     * The JVM name avoids a clash with the isEmpty() function.
     */
    @get:JvmName("isEmptyProperty")
    val isEmpty: Boolean
        get() = configuration == null

    fun isEmpty(): Boolean = configuration == null

    /**
     * The room configuration; callers check [isEmpty] first.
     */
    fun configuration(): Configuration = configuration ?: throw IllegalStateException("The project has no room")

    fun configurationOrNull(): Configuration? = configuration

    /**
     * Sets the room, shown.
     */
    fun set(configuration: Configuration) {
        this.configuration = configuration
        // Setting a room always shows it, even if the previous one was hidden.
        isVisible = true
    }

    fun hide() {
        isVisible = false
    }

    fun clear() {
        configuration = null
        isVisible = true
    }

    /**
     * Replaces the room of [target] by a copy of this one.
     */
    fun copyIn(target: Room) {
        // The target gets the configuration's copy(), so edits there do not reach this room.
        target.configuration = configuration?.copy()
        target.isVisible = isVisible
    }
}
