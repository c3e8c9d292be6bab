package com.talrerel.quadenix.core.model.enums.furniture

/**
 * How the themes of a dressing are offered, from the number of themes and their prices; the
 * shade counterpart of [AccessoryConfig].
 */
enum class ShadeConfig {
    NO_CONFIG,
    ZERO_OR_ONE_THEME,
    ONE_THEME_WITH_PRICE,
    MULTIPLE_THEME,
}
