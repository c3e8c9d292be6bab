/*
 * Says how an assembly's themes are presented. Only NO_CONFIG makes isConfigurable false, so
 * ZERO_OR_ONE_THEME still counts as configurable.
 */
package com.talrerel.quadenix.core.model.enums.furniture

/** How the themes of an assembly are offered, from the number of themes and their prices. */
enum class AccessoryConfig {
    /** No assembly, so nothing to offer. */
    NO_CONFIG,
    ZERO_OR_ONE_THEME,
    ONE_THEME_WITH_PRICE,
    MULTIPLE_THEME;

    /** Whether the furniture has an assembly whose themes and accessories are loaded. */
    val isConfigurable: Boolean
        get() = this != NO_CONFIG
}
