/*
 * Wraps configuration view items as recap rows. Ordering, equality and hash all defer to the
 * wrapped item, so rows sort and compare as their items do.
 */
package app.model

import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/**
 * One row of a recap list: a line of the configuration (a part, a shade, a chooser), ordered as
 * its items are.
 */
class RecapContent(val type: ItemType, val cartItem: ConfigurationViewItem?) : Comparable<RecapContent> {

    /** What the row shows; only configuration lines so far. */
    enum class ItemType {
        CART_ITEM
    }

    override fun compareTo(other: RecapContent): Int {
        // Rows without an item sort first: two nulls compare as 0, null against an item gives -1,
        // and an item against null gives 1.
        val item = cartItem ?: return if (other.cartItem == null) 0 else -1
        val otherItem = other.cartItem ?: return 1
        return item.compareTo(otherItem)
    }

    /**
     * Equality and hashCode use the same two fields, so rows with equal items and types hash
     * alike.
     */
    override fun equals(other: Any?): Boolean =
        other is RecapContent && type == other.type && cartItem == other.cartItem

    override fun hashCode(): Int = 31 * type.hashCode() + (cartItem?.hashCode() ?: 0)

    /**
     * from filters before sorting and wrapping, so the rows come out in the items' own order. When
     * partsOnly is false, every item is kept.
     */
    companion object {
        // The furniture line is dropped along with the two section headers; only these three view
        // types are filtered.
        private val HEADERS = setOf(ConfigurationViewType.FURNITURE, ConfigurationViewType.SHADE_HEADER,
            ConfigurationViewType.ACCESSORY_HEADER)

        /**
         * The rows of [items], sorted; the furniture's own line and the section headers (shades,
         * accessories) are left out when [partsOnly] (a recap shows the furniture's parts, the
         * only rows RecapAdapter has a layout for).
         */
        @JvmStatic
        fun from(items: List<ConfigurationViewItem>, partsOnly: Boolean): List<RecapContent> =
            items.filter { !partsOnly || it.type !in HEADERS }
                .sorted()
                .map { RecapContent(ItemType.CART_ITEM, it) }
    }
}
