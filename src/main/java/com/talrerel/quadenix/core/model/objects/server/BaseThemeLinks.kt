package com.talrerel.quadenix.core.model.objects.server

/**
 * A link of a theme to one of the items it sets (a shade or an accessory), by reference.
 */
class BaseThemeLinks(val themeId: Long, private val itemReference: String) {
    fun itemReference(): String = itemReference
}
