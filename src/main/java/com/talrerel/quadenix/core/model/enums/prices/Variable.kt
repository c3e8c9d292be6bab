/*
 * Maps the price a rule changes from its stored text. fromValue is case-sensitive, so "ecotax"
 * gives ECOTAX and "Ecotax" throws IllegalArgumentException.
 */
package com.talrerel.quadenix.core.model.enums.prices

/** The price a price configuration acts on. */
enum class Variable(private val value: String) {
    PRICE("price"),
    ECOTAX("ecotax");

    companion object {
        /** The variable stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): Variable =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown price variable : $value")
    }
}
