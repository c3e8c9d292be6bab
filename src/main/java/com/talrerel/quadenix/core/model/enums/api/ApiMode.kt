/*
 * Picks the back end, or the pair of back ends, that the catalog download calls.
 */
package com.talrerel.quadenix.core.model.enums.api

/**
 * Which back end the catalog is downloaded from. `TalrerelSdk` switches on the ordinal: 0 is the
 * app's own server, 1 adds the HomeByMe calls.
 */
enum class ApiMode {
    TALREREL,
    HOME_BY_ME,
}
