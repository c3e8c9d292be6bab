/*
 * Base of every row of the shade search panel. A row has a fixed position and a kind taken from
 * SearchItemType, and rows order by that position, so sorting a list of rows restores the panel
 * order.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search

import java.io.Serializable

/**
 * One row of the shade search panel, at [position] in it. The position also keys the selection
 * of the row in the [com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch].
 */
abstract class SearchItem(val position: Int) : Serializable, Comparable<SearchItem> {
    abstract fun type(): SearchItemType

    /**
     * Kinds of rows of the search panel.
     */
    enum class SearchItemType {
        /**
         * Each kind is returned by exactly one subclass's type(), and the name of the kind matches
         * the subclass it comes from.
         */
        BASIC,
        MULTIPLE_CHOICE,
        MULTIPLE_CHOICE_SUBITEM,
        STRING,
        SEPARATOR,
    }

    // For SearchAdapter (its rows are list items, which order by their content).
    /** Rows order by their position in the panel. */
    override fun compareTo(other: SearchItem): Int = position.compareTo(other.position)
}
