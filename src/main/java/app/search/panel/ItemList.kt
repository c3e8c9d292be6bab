/*
 * Callbacks a navigation drives to show its current item; implementers supply isEmpty, and
 * firstItems defaults to none.
 */
package app.search.panel

import app.support.SlideDirection

/**
 * A screen that shows one navigation item at a time: its navigation binds the item it moves to,
 * sliding from the side it came from, and clears the screen when the stack empties.
 */
interface ItemList<ITEM> {
    /**
     * Receives the item moved to, with the side it slides in from.
     */
    fun bindItem(item: ITEM, slideDirection: SlideDirection)

    fun clearItems()

    /** Whether the screen shows nothing yet (or must reload what it showed). */
    fun isEmpty(): Boolean

    /** The items a new navigation of the screen starts with; none when it starts elsewhere. */
    fun firstItems(): List<ITEM> = emptyList()
}
