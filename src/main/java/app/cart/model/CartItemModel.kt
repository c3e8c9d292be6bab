/*
 * Every cart row carries a fixed CartItemType, set at construction and read through type(), plus a
 * mutable expanded flag; compareTo always returns 0, so any stable sort leaves rows in their
 * insertion order.
 */
package app.cart.model

/**
 * One row of the cart's list: a line (a configuration), a project's summary, or the separators
 * opening and closing a project's rows. Rows keep the order the cart screen lists them in.
 */
abstract class CartItemModel(private val type: CartItemType) : Comparable<CartItemModel> {

    /** The kinds of rows; the cart's adapter picks layouts by their ordinals. */
    enum class CartItemType {
        CONFIG,
        PROJECT,
        PROJECT_HEADER,
        PROJECT_FOOTER
    }

    /** Whether the row shows its details; kept on the row so it outlives view recycling. */
    var expanded: Boolean = false

    fun type(): CartItemType = type

    /** Rows are never reordered by the list: they all rank the same. */
    override fun compareTo(other: CartItemModel): Int = 0
}
