/*
 * Describes one home page button: its title and subtitle, its photo and crop style, and what it
 * opens. The type picks which target applies, for example targetReference for CATEGORY_REFERENCE
 * and targetId for CATEGORY or CONFIGURATION.
 */
package com.talrerel.quadenix.core.model.objects.server

import app.text.util.PhotoStyle

/**
 * A shortcut button of the home page, opening a target by id or reference.
 */
class HomePageShortcut(
    val title: String,
    private val type: ShortcutType?,
    private val targetId: Long,
    private val targetReference: String,
    // For SlideHomepageFragment: the line under the title, the button's photo and its style.
    val subtitle: String = "",
    private val photo: Photo? = null,
    val photoStyle: PhotoStyle = PhotoStyle.CENTER_CROP,
) {
    /**
     * The photo defaults to null and the style to center crop, so a shortcut built from its title,
     * type and targets alone has no picture.
     */
    fun photo(): Photo? = photo

    fun type(): ShortcutType? = type

    fun targetId(): Long = targetId

    fun targetReference(): String = targetReference

    /**
     * What a shortcut opens. HomeController matches the ordinals, so the order is fixed.
     */
    enum class ShortcutType {
        /** The 3D (or AR) view on a fresh project. */
        PROJECT_3D,
        /** A category, by id. */
        CATEGORY,
        /** A category, by reference. */
        CATEGORY_REFERENCE,
        /** A furniture configuration, by id. */
        CONFIGURATION,
        /** Hides the empty state of the panels. */
        NONE,
        /** The barcode scanner. */
        SCAN,
        /** The white page camera. */
        WHITE_PAGE,
    }
}
