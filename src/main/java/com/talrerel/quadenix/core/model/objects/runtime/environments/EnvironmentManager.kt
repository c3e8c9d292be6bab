/*
 * Holds every kind of environment a project can show, with a type saying which one is current.
 * Each kind lives in its own holder object, created once and never replaced. Switching type leaves
 * the other kinds' data in place until clear. currentCapture and isEmpty dispatch on the type, and
 * copyIn copies each holder into another manager.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments

import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture
import com.talrerel.quadenix.core.model.objects.runtime.environments.drafts.WhitePageDraft
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import java.io.Serializable

/**
 * What a project's furnitures are shown in: nothing ([EnvironmentType.NONE]), a 3D room, a photo
 * served by the catalog server, the user's room photos, or a white page photo (saved, or being
 * edited as a draft). It keeps the data of every kind; [type] tells which one is shown.
 */
class EnvironmentManager : Serializable {
    /**
     * Changing the type alone neither clears nor fills any holder.
     */
    private var type: EnvironmentType = EnvironmentType.NONE
    private val room: Room = Room()
    private val serverCaptures: ServerCaptures = ServerCaptures()
    private val userCaptures: UserCaptures = UserCaptures()
    private val whitePageCaptures: WhitePageCaptures = WhitePageCaptures()
    private val whitePageDraft: WhitePageDraft = WhitePageDraft()

    /**
     * The holder accessors return the live objects, so changes through them change this manager.
     */
    fun type(): EnvironmentType = type

    fun setType(type: EnvironmentType) {
        this.type = type
    }

    fun room(): Room = room

    fun serverCaptures(): ServerCaptures = serverCaptures

    fun userCaptures(): UserCaptures = userCaptures

    fun whitePageCaptures(): WhitePageCaptures = whitePageCaptures

    fun whitePageDraft(): WhitePageDraft = whitePageDraft

    /**
     * The capture shown for the current [type], or null when it shows none.
     */
    fun currentCapture(): Capture? = when (type) {
        // The 3D room, the white page draft and NONE give null.
        EnvironmentType.SERVER_CAPTURE -> serverCaptures.capture()
        // The first user photo added is the one shown.
        EnvironmentType.USER_CAPTURE -> userCaptures.first()
        EnvironmentType.WHITEPAGE_CAPTURE -> whitePageCaptures.capture()
        else -> null
    }

    /**
     * The capture taken on the device shown for the current [type], or null.
     */
    fun currentBaseCapture(): BaseCapture? = currentCapture() as? BaseCapture

    /**
     * Empties every kind of environment and goes back to [EnvironmentType.NONE].
     */
    fun clear() {
        // The type is reset together with every holder, so no stale data stays reachable under
        // another type.
        type = EnvironmentType.NONE
        room.clear()
        serverCaptures.clear()
        userCaptures.clear()
        whitePageCaptures.clear()
        whitePageDraft.clear()
    }

    /**
     * Replaces the environment of [target] by a copy of this one.
     */
    fun copyIn(target: EnvironmentManager) {
        target.type = type
        room.copyIn(target.room)
        // The server capture object itself is handed over, while the other holders copy their
        // content through their own copyIn.
        target.serverCaptures.set(serverCaptures.capture())
        userCaptures.copyIn(target.userCaptures)
        whitePageCaptures.copyIn(target.whitePageCaptures)
        whitePageDraft.copyIn(target.whitePageDraft)
    }

    // For ProjectController: whether the environment of the current [type] holds nothing to show.
    fun isEmpty(): Boolean = when (type) {
        EnvironmentType.ROOM_3D -> room.isEmpty()
        EnvironmentType.SERVER_CAPTURE -> serverCaptures.isEmpty()
        EnvironmentType.USER_CAPTURE -> userCaptures.isEmpty()
        EnvironmentType.WHITEPAGE_CAPTURE -> whitePageCaptures.isEmpty()
        EnvironmentType.WHITEPAGE_DRAFT -> whitePageDraft.isEmpty()
        EnvironmentType.NONE -> true
    }

    /**
     * The server photo of a project, one at most.
     */
    class ServerCaptures : Serializable {
        private var capture: ServerCapture? = null

        /**
         * Renames the getter on the JVM, where it would otherwise clash with the isEmpty()
         * function.
         */
        @get:JvmName("isEmptyProperty")
        val isEmpty: Boolean
            get() = capture == null

        fun isEmpty(): Boolean = capture == null

        fun capture(): ServerCapture? = capture

        fun set(capture: ServerCapture?) {
            this.capture = capture
        }

        fun clear() {
            capture = null
        }
    }
}
