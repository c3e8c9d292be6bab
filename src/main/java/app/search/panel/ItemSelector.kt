/*
 * A single-method callback that hands a screen its current navigation item.
 */
package app.search.panel

/**
 * A screen told which navigation item is the current one, to set its buttons for that item.
 */
interface ItemSelector<ITEM> {
    fun setItem(item: ITEM)
}
