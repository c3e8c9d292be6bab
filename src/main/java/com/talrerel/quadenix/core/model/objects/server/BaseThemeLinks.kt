/*
 * Holds one theme-to-item link: the theme id, the target id and the item reference, all fixed at
 * construction.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A link of a theme to one of the items it sets (a shade or an accessory), by reference, on its
 * target ([targetId]: the zone of a shade, the location of an accessory).
 */
class BaseThemeLinks(val themeId: Long, val targetId: Long, private val itemReference: String) {
    fun itemReference(): String = itemReference
}
