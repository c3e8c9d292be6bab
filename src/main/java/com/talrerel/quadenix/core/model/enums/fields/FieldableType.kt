/*
 * Names what a dynamic field can be linked to; furniture is the only kind, and there is no lookup
 * from text.
 */
package com.talrerel.quadenix.core.model.enums.fields

/** Kind of object a dynamic field is linked to (`fieldable_type` of a dynamic field link). */
enum class FieldableType(private val value: String) {
    FURNITURE("furniture");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value
}
