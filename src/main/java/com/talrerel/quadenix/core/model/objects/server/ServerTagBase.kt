package com.talrerel.quadenix.core.model.objects.server

/**
 * An entry of the tag filters: one tag, or a group of tags of one category.
 */
abstract class ServerTagBase {
    abstract fun type(): ServerTagType

    /**
     * Kind of a tag filter entry.
     */
    enum class ServerTagType {
        TAG,
        CATEGORY,
    }
}
