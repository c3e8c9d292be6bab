/*
 * Names the header values a POST request gets, each one turned into its real header by its
 * position.
 */
package com.talrerel.quadenix.core.model.enums.api

/**
 * Header values that `ApiCallBuilder` generates when a POST call is sent; it switches on the
 * ordinal (0 gives the JSON content type, 1 the current GMT timestamp), so the order matters.
 */
enum class APIHeader {
    APPLICATION_JSON,
    TIMESTAMP_UNIX_GMT,
}
