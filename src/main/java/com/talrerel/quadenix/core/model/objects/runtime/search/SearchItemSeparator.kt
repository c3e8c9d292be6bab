/*
 * A row that only draws a line and has no state beyond its position.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search

/**
 * A line between two rows of the search panel.
 */
class SearchItemSeparator(position: Int) : SearchItem(position) {
    override fun type(): SearchItemType = SearchItemType.SEPARATOR
}
