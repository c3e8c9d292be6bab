/*
 * Sets the common shape of the app's list items: each says its kind and its content, and any two
 * items can be sorted against each other.
 */
package app.ui.recycler.item

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * An item of the app's lists: a header, a footer, or an item holding content of type [RAW], shown
 * through a view holder of type [VH]. Items order as headers, then contents, then footers.
 */
interface ListItem<RAW, VH : RecyclerView.ViewHolder> : IFlexible<VH>, Comparable<ListItem<RAW, VH>> {
    /** What the item is, among header, footer or content. */
    fun type(): ItemKind

    /** The content of a content item. */
    fun content(): RAW

    /**
     * OTHER is the content kind; MultichoiceItemBase reports it for its rows.
     */
    enum class ItemKind {
        HEADER,
        FOOTER,
        OTHER
    }
}
