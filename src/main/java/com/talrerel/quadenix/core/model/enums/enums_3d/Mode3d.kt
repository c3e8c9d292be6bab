/*
 * Converts 3D modes to and from their stored text and answers what each mode shows. AR and
 * WHITEPAGE_CAMERA use the camera, seven modes show a capture, VIEWER shows the room, and the two
 * white page modes show drafts. SERVER_DEFAULT and USE_COMPANY_VALUE answer false to every
 * predicate, so callers must resolve them to a real mode first.
 */
package com.talrerel.quadenix.core.model.enums.enums_3d

/**
 * The configurator's 3D modes. SERVER_DEFAULT and USE_COMPANY_VALUE only stand for "ask the
 * catalog" and "ask the company" in settings and server data.
 *
 * Callers switch on the ordinal (`ProjectLoader.toRenderMode`, `Analytics`, `ConfiguratorHost`,
 * `ProjectsButtonVisibility`: 2 AR, 3 eraser, 4 to 6 freezes, 7 line editor, 8 mask editor,
 * 9 verticality, 10 viewer, 11 and 12 white page), so the order matters.
 */
enum class Mode3d(private val value: String) {
    SERVER_DEFAULT("server_default"),
    USE_COMPANY_VALUE("use_company_value"),
    AR("ar"),
    ERASER("eraser"),
    FREEZE("freeze"),
    FREEZE_PRECOMPUTED("freeze_precomputed"),
    FREEZE_WHITE_PAGE("freeze_white_page"),
    LINE_EDITOR("line_editor"),
    MASK_EDITOR("mask_editor"),
    VERTICALITY("verticality"),
    VIEWER("viewer"),
    WHITEPAGE_CAMERA("whitepage_camera"),
    WHITEPAGE_EDITOR("whitepage_editor");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /** Whether the mode shows the device camera. */
    fun useCamera(): Boolean = this == AR || this == WHITEPAGE_CAMERA

    /** Whether the mode shows a photo capture behind the furnitures. */
    fun displayCapture(): Boolean = when (this) {
        // The seven modes from ERASER to VERTICALITY, in declared order, draw over a photo.
        // Because of that, needsSpecificEnvironment is true for them and for WHITEPAGE_EDITOR, but
        // false for AR, VIEWER, WHITEPAGE_CAMERA and the placeholders.
        ERASER, FREEZE, FREEZE_PRECOMPUTED, FREEZE_WHITE_PAGE, LINE_EDITOR, MASK_EDITOR, VERTICALITY -> true
        else -> false
    }

    /** Whether the mode shows a white page draft being taken or edited. */
    fun displayWhitepageDrafts(): Boolean = this == WHITEPAGE_CAMERA || this == WHITEPAGE_EDITOR

    /** Whether the mode shows the project's 3D room. */
    fun displayRoomConfiguration(): Boolean = this == VIEWER

    /** Whether the mode cannot run without a capture or a white page draft (the camera makes one). */
    fun needsSpecificEnvironment(): Boolean = displayCapture() || this == WHITEPAGE_EDITOR

    /**
     * Unknown, missing or misspelled text falls back to VIEWER instead of failing. For example,
     * safeFromValue("Freeze") gives VIEWER, because the match is case-sensitive.
     */
    companion object {
        /** The mode sent as [value], or VIEWER when it is missing or not known. */
        @JvmStatic
        fun safeFromValue(value: String?): Mode3d =
            values().firstOrNull { it.value == value } ?: VIEWER
    }
}
