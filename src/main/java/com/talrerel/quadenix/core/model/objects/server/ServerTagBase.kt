/*
 * Common type of single tags and tag groups, so both can be mixed in one sorted filter list.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * An entry of the tag filters: one tag, or a group of tags of one category.
 */
abstract class ServerTagBase : Comparable<ServerTagBase> {
    abstract fun type(): ServerTagType

    /**
     * Kind of a tag filter entry.
     */
    enum class ServerTagType {
        TAG,
        CATEGORY,
    }

    // For ChooserController: the tag filters are listed sorted by label (tag name, or category of
    // a group), ignoring case.
    override fun compareTo(other: ServerTagBase): Int = String.CASE_INSENSITIVE_ORDER.compare(label(), other.label())

    /**
     * Any subclass other than the two handled here gets an empty label, and so sorts before every
     * named entry.
     */
    private fun label(): String = when (this) {
        is ServerTag -> name()
        is ServerTag.ServerTags -> category()
        else -> ""
    }
}
