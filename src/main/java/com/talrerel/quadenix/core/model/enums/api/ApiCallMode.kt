/*
 * Chooses whether an API call is skipped, sent as a plain GET, or sent as a POST with headers.
 */
package com.talrerel.quadenix.core.model.enums.api

/**
 * How an `ApiCall` is sent. `ApiCallBuilder` switches on the ordinal: 0 fetches nothing, 1 is a
 * plain GET, 2 a POST with headers, so the order matters.
 */
enum class ApiCallMode {
    FAKE,
    GET,
    POST,
}
