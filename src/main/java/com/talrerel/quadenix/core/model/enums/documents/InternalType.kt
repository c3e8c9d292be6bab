/*
 * Marks whether a cached row came from the app's own server or from HomeByMe, stored as text.
 */
package com.talrerel.quadenix.core.model.enums.documents

/** Which back end a cached document or furniture row came from (`internal_type` column). */
enum class InternalType(private val value: String) {
    TALREREL("talrerel"),
    HOME_BY_ME("home_by_me");

    /** The value stored in the cache. */
    fun value(): String = value
}
