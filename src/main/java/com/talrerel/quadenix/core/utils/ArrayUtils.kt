package com.talrerel.quadenix.core.utils

/** Conversions between collections and arrays, for APIs that take varargs. */
object ArrayUtils {
    /** The strings of [values] in their iteration order; an empty array for null. */
    @JvmStatic
    fun toStringArray(values: Collection<String>?): Array<String> = values?.toTypedArray() ?: emptyArray()
}
