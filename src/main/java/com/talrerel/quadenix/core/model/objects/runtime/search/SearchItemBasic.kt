/*
 * A single on/off row for one tag. The panel sets it through setSelected, or loadSelection
 * rebuilds it from a saved collection of tag ids.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search

import com.talrerel.quadenix.core.model.objects.server.ServerTag

/**
 * A switch of the search panel that keeps only the shades having [tag].
 */
class SearchItemBasic(private val tag: ServerTag, position: Int) : SearchItem(position) {
    private var selected: Boolean = false

    override fun type(): SearchItemType = SearchItemType.BASIC

    fun tag(): ServerTag = tag

    fun label(): String = tag.name()

    fun selected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /**
     * Restores the switch from the tags selected for this row.
     */
    fun loadSelection(selectedTagIds: Collection<Long>) {
        // Any collection without this tag's id turns the switch off, so an empty collection clears
        // it.
        selected = selectedTagIds.contains(tag.id())
    }
}
