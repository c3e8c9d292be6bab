/*
 * Lets an object state the kind and id under which its tags are stored, and hand out its tag list,
 * whose element type each implementer picks through T.
 */
package com.talrerel.quadenix.core.model.interfaces

/**
 * An object tags are linked to, through its [taggableType] and [taggableId].
 */
interface Taggable<T> {
    fun taggableId(): Long

    fun taggableType(): TaggableType

    /**
     * The tags of the object; callers may change the list.
     */
    fun tags(): MutableList<T>

    /**
     * Kinds of tagged objects, with the value stored in the taggable_type columns.
     */
    enum class TaggableType(@JvmField val dbValue: String) {
        // dbValue can differ from the constant name: SHADES is stored as "shade", not "shades".
        PROJECT("project"),
        SHADES("shade"),
    }
}
