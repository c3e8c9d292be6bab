/*
 * Parses, prints and matches the tags of assembly locations.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * Tags of an assembly location; two locations fit when they share a tag (or both have none).
 */
class AssemblyTags(val tags: Set<String>) {
    /**
     * Example: {a, b} fits {b, c}; {} fits {}; {} does not fit {a}.
     */
    fun isCompatibleWith(other: AssemblyTags): Boolean =
        (tags.isEmpty() && other.tags.isEmpty()) || tags.any { it in other.tags }

    /**
     * Parsing trims each piece and drops empty ones, so "a, b,,c " gives {a, b, c}.
     */
    companion object {
        // Tags are stored in one column, comma separated.
        @JvmStatic
        fun tagsFromString(value: String): AssemblyTags =
            AssemblyTags(value.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet())

        /**
         * A null list prints as an empty string.
         */
        @JvmStatic
        fun tagsToString(tags: List<String>?): String = tags.orEmpty().joinToString(",")
    }
}
