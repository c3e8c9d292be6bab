/*
 * Says how a dressing's themes are offered. The two flags nest: isThemeConfigurable holds only for
 * MULTIPLE_THEME, which is also configurable, while ONE_THEME_WITH_PRICE is configurable but not
 * theme-configurable.
 */
package com.talrerel.quadenix.core.model.enums.furniture

/**
 * How the themes of a dressing are offered, from the number of themes and their prices; the
 * shade counterpart of [AccessoryConfig].
 */
enum class ShadeConfig {
    /** No dressing, so nothing to offer. */
    NO_CONFIG,
    ZERO_OR_ONE_THEME,
    ONE_THEME_WITH_PRICE,
    MULTIPLE_THEME;

    /** Whether the furniture has a dressing whose themes and shades are loaded. */
    val isConfigurable: Boolean
        get() = this != NO_CONFIG

    /** Whether the user picks among several themes, so titles speak of the theme. */
    val isThemeConfigurable: Boolean
        get() = this == MULTIPLE_THEME
}
