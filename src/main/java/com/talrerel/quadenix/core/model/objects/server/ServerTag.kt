/*
 * A tag with an optional category. Tags that share a category key can be gathered into a
 * ServerTags group, which the filter list shows as one entry.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A tag of the server (tags row), optionally under a category.
 */
class ServerTag(private val id: Long, private val name: String, private val category: String?) : ServerTagBase() {
    fun id(): Long = id

    fun name(): String = name

    fun category(): String? = category

    override fun type(): ServerTagType = ServerTagType.TAG

    /**
     * A blank category counts as no category, which is the same rule categoryOrName uses.
     */
    fun isCategorized(): Boolean = !category.isNullOrBlank()

    /** Key the tag is grouped under: its category, else its name. */
    fun categoryOrName(): String = if (category.isNullOrBlank()) name else category

    /**
     * The tags of one category, shown as one group.
     */
    class ServerTags(first: ServerTag) : ServerTagBase() {
        /**
         * The list starts with the first tag, so it is never empty and category() can always read
         * its first element.
         */
        private val tags: MutableList<ServerTag> = mutableListOf(first)

        override fun type(): ServerTagType = ServerTagType.CATEGORY

        fun add(tag: ServerTag) {
            tags.add(tag)
        }

        fun tags(): List<ServerTag> = tags

        // For ChooserController.
        /** The category the group stands for (the key its tags were grouped under). */
        fun category(): String = tags.first().categoryOrName()
    }
}
