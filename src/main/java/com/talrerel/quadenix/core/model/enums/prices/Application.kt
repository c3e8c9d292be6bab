/*
 * Maps a price rule's operation from its stored text. Only fromValue exists; it takes non-null
 * text and throws IllegalArgumentException on anything other than "add" or "multiply".
 */
package com.talrerel.quadenix.core.model.enums.prices

/** How a price configuration's value is applied to its variable. */
enum class Application(private val value: String) {
    ADD("add"),
    MULTIPLY("multiply");

    companion object {
        /** The application stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): Application =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown price application : $value")
    }
}
