/*
 * Names the setting a project's furnitures are shown in and maps it to and from stored text. It
 * also ties each photo or draft environment to the one 3D mode able to show it.
 * Mode3d.safeFromValue falls back to VIEWER, but fromValue here throws IllegalArgumentException on
 * unknown text rather than choosing a default.
 */
package com.talrerel.quadenix.core.model.enums.project

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * What a project's furnitures are shown in. `ConfiguratorModel` and `ProjectData` switch on the
 * ordinal (1 room, 2 server capture, 3 user capture, 4 white page capture, 5 white page draft),
 * so the order matters.
 */
enum class EnvironmentType(private val value: String) {
    NONE("none"),
    ROOM_3D("room_3d"),
    SERVER_CAPTURE("server_capture"),
    USER_CAPTURE("user_capture"),
    WHITEPAGE_CAPTURE("whitepage_capture"),
    WHITEPAGE_DRAFT("whitepage_draft");

    /** The value stored in the projects database and in exported project files. */
    fun dbValue(): String = value

    // For ProjectLoader: the mode this environment can only be shown in, null when any mode fits:
    // photos are shown frozen (a server photo with its precomputed view), a white page draft in
    // its editor.
    fun required3dMode(): Mode3d? = when (this) {
        // The when lists every constant with no else branch, so a new environment does not compile
        // until it gets a mode here. For example, SERVER_CAPTURE requires FREEZE_PRECOMPUTED and
        // USER_CAPTURE requires FREEZE.
        SERVER_CAPTURE -> Mode3d.FREEZE_PRECOMPUTED
        USER_CAPTURE -> Mode3d.FREEZE
        WHITEPAGE_CAPTURE -> Mode3d.FREEZE_WHITE_PAGE
        WHITEPAGE_DRAFT -> Mode3d.WHITEPAGE_EDITOR
        // The catalog and the 3D room accept any mode, which callers see as null.
        NONE, ROOM_3D -> null
    }

    /**
     * The aliases are the same instances, so Catalog == NONE and CUSTOM_ENVIRONMENT ==
     * WHITEPAGE_DRAFT, and each alias keeps the ordinal of its constant.
     */
    companion object {
        // Names the export writer and the configuration session use for the same environments.
        @JvmField val Catalog = NONE
        @JvmField val RoomConfiguration = ROOM_3D
        @JvmField val ServerCapture = SERVER_CAPTURE
        @JvmField val USER_CAPTURES = USER_CAPTURE
        @JvmField val WHITE_PAGE = WHITEPAGE_CAPTURE
        @JvmField val CUSTOM_ENVIRONMENT = WHITEPAGE_DRAFT

        /** The environment stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): EnvironmentType =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown environment type : $value")
    }
}
