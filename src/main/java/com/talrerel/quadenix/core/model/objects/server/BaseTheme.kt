/*
 * Holds a theme's id, name, reference, family and item links as read. It also has a photo that
 * starts null and is set afterwards through setPhoto.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A theme: a named set of items applied together on a furniture.
 */
abstract class BaseTheme(
    private val id: Long,
    private val name: String?,
    private val reference: String,
    private val family: String?,
    private val links: List<BaseThemeLinks>,
) {
    fun id(): Long = id

    fun name(): String? = name

    fun reference(): String = reference

    fun family(): String? = family

    /**
     * Returns the list given at construction, not a copy.
     */
    fun links(): List<BaseThemeLinks> = links

    // Photo of the theme, once its documents are read.
    private var photo: Photo? = null

    fun photo(): Photo? = photo

    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }
}
