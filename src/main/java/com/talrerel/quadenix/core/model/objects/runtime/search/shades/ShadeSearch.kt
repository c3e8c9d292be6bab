/*
 * Keeps the live state of one chooser's shade search and turns it into a filter. Rows report tag
 * changes through addTag and removeTag using their position, the text comes from setSearchString
 * and the focused section from setSectionAndCategory. Each real change bumps version.
 * simplifiedOutput then takes a snapshot of the checked tags and the text as a ShadeSearchOutput,
 * to which the caller adds category ids.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.shades

import java.io.Serializable

/**
 * What the user entered in the shade search panel of one chooser: the tags checked in each row
 * (by row position) and the free text. [simplifiedOutput] gives the filter the shade queries use.
 *
 * @param version starting value of [version], which grows with each change so a caller can tell
 * whether the search changed since it last ran it.
 */
class ShadeSearch(version: Int) : Serializable {
    /**
     * Rows keep the order in which they first got a tag, and tags keep the order they were
     * checked. Rows left empty are removed, so every entry holds at least one tag.
     */
    private val tagsByRow: LinkedHashMap<Int, LinkedHashSet<Long>> = LinkedHashMap()
    private var searchString: String = ""

    var version: Int = version
        private set

    fun addTag(position: Int, tagId: Long) {
        // version grows only when the tag was new, so adding it twice counts once. Example: tags 7
        // and 9 in row 3, then 4 in row 10, later give [[7, 9], [4]].
        if (tagsByRow.getOrPut(position) { LinkedHashSet() }.add(tagId)) version++
    }

    fun removeTag(position: Int, tagId: Long) {
        // A row with nothing checked is left alone, with no version change.
        val tags = tagsByRow[position] ?: return
        if (tags.remove(tagId)) version++
        if (tags.isEmpty()) tagsByRow.remove(position)
    }

    /**
     * Tags checked in the row at [position].
     */
    fun selectedTagIdsForGroup(position: Int): Set<Long> = tagsByRow[position] ?: emptySet()

    fun setSearchString(searchString: String?) {
        // null is stored as an empty text, and setting the same text twice counts as no change.
        val value = searchString ?: ""
        if (value != this.searchString) {
            this.searchString = value
            version++
        }
    }

    fun currentSearchString(): String = searchString

    /**
     * Unchecks every tag and empties the text.
     */
    fun resetUserValues() {
        // version grows even when nothing was set, so a reset always counts as a change.
        tagsByRow.clear()
        searchString = ""
        version++
    }

    /**
     * The filter to apply: one list of tag ids per row with checked tags (a shade must have a
     * tag of every such list) and the trimmed text.
     */
    fun simplifiedOutput(): ShadeSearchOutput =
        ShadeSearchOutput(tagsByRow.values.filter { it.isNotEmpty() }.map { ArrayList(it) }, searchString.trim())

    /**
     * A shade filter: groups of tags, a text to find in the shade or theme names and references,
     * and the shade categories the shades must belong to.
     */
    class ShadeSearchOutput(private val tags: List<List<Long>>, private val text: String) : Serializable {
        // An empty list means no category restriction.
        private var categoryIds: List<Long> = emptyList()

        fun tags(): List<List<Long>> = tags

        fun hasTags(): Boolean = tags.isNotEmpty()

        fun text(): String = text

        fun hasText(): Boolean = text.isNotEmpty()

        fun setCategoryIds(categoryIds: List<Long>) {
            // The list is copied, so later changes to the caller's list leave the filter as it is.
            this.categoryIds = ArrayList(categoryIds)
        }

        /**
         * True when the filter keeps some categories only; with [orAll], a filter on no category
         * counts as the single "all" section.
         */
        fun hasCategories(orAll: Boolean): Boolean = orAll || categoryIds.isNotEmpty()

        /**
         * Categories kept; with [orAll] and no category, the "all" section id -1.
         */
        fun categoryIds(orAll: Boolean): List<Long> =
            if (orAll && categoryIds.isEmpty()) listOf(ALL_SECTION_ID) else categoryIds

        /**
         * True when the chooser section [sectionId] (a shade category id) passes the filter.
         */
        fun matchesSection(sectionId: Long): Boolean = categoryIds.isEmpty() || categoryIds.contains(sectionId)

        companion object {
            // The id that categoryIds(true) returns when no category is kept. matchesSection gives
            // it no special meaning and accepts it only because the list is empty in that case.
            const val ALL_SECTION_ID = -1L

            /**
             * A filter that keeps every shade.
             */
            @JvmStatic
            fun empty(): ShadeSearchOutput = ShadeSearchOutput(emptyList(), "")
        }
    }

    // For ChooserControllerImpl: the chooser's page on top focuses the search.
    /** The chooser section and category the search is focused on; -1 until a page shows one. */
    var sectionId: Long = -1L
        /**
         * Both values are set only through setSectionAndCategory, so every change to them is
         * counted in version.
         */
        private set
    var categoryId: Long = -1L
        private set

    /** Focuses the search on [categoryId] of [sectionId]; a new focus counts as a change. */
    fun setSectionAndCategory(sectionId: Long, categoryId: Long) {
        // Example: focusing section 2 and category 5 twice in a row bumps version only once.
        if (sectionId != this.sectionId || categoryId != this.categoryId) {
            this.sectionId = sectionId
            this.categoryId = categoryId
            version++
        }
    }
}
