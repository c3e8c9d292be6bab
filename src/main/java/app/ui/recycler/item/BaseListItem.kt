package app.ui.recycler.item

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.text.util.CommonUtils
import app.ui.recycler.item.ListItem.ItemKind
import com.talrerel.quadenix.android.optimumvariance.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Base ListItem. Factorize code between items.
 *
 *
 * [RAW] the raw data of this list item.
 *
 * @param <VH> the kind of ViewHolder this list item will attach to its
 * FlexibleAdapter
 */
abstract class BaseListItem<RAW : Comparable<RAW>, VH : FlexibleViewHolder> : AbstractFlexibleItem<VH>, ListItem<RAW, VH> {
    /**
     * Headers and footers carry no content, and only OTHER items carry content, so content() and
     * compareTo throw for a header or footer that reaches the content path.
     */
    protected val itemType: ItemKind
    protected val itemContent: RAW?
    protected val specialItemSize: Int
    protected val horizontalScroll: Boolean

    /**
     * For a header or footer, specialItemSize is its height in pixels, or its width when
     * horizontalScroll is true.
     */
    constructor(footer: Boolean, specialItemSize: Int, horizontalScroll: Boolean) : this(
            if (footer) ItemKind.FOOTER else ItemKind.HEADER,
            null,
            specialItemSize,
            horizontalScroll
    )

    constructor(content: RAW?) : this(ItemKind.OTHER, content, 0, false)

    private constructor(
        itemType: ItemKind,
        content: RAW?,
        specialItemSize: Int,
        horizontalScroll: Boolean
    ) : super() {
        this.itemType = itemType
        itemContent = content
        this.specialItemSize = specialItemSize
        this.horizontalScroll = horizontalScroll
        // List items are never draggable or swipeable.
        setDraggable(false)
        setSwipeable(false)
    }

    /**
     * Compare to already stored item. Used to order items.
     *
     * @param other item to compare to
     * @return negative, 0 or positive value
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        // Gives the order HEADER < OTHER < FOOTER, and only OTHER items are ordered by their
        // content. Two headers compare as 0.
        if (itemType.equals(other.type())) {
            return if (itemType.equals(ItemKind.OTHER)) itemContent!!.compareTo(other.content()) else 0
        }
        val result: Int
        result = if (itemType.equals(ItemKind.HEADER)) {
            -1
        } else if (itemType.equals(ItemKind.FOOTER) || other.type().equals(ItemKind.HEADER)) {
            1
        } else if (other.type().equals(ItemKind.FOOTER)) {
            -1
        } else {
            0
        }
        return result
    }

    override fun content(): RAW {
        return itemContent!!
    }

    /**
     * Equality covers the kind, the content and the size, but not horizontalScroll, and hashCode
     * combines the same three fields so equal items hash alike.
     */
    override fun equals(o: Any?): Boolean {
        try {
            if (o !is BaseListItem<*, *>) {
                return false
            }
            val item: BaseListItem<*, *> = o as BaseListItem<*, *>
            return if (!CommonUtils.equalsNullable(itemType, item.itemType)) {
                false
            } else if (!CommonUtils.equalsNullable(itemContent, item.itemContent)) {
                false
            } else CommonUtils.equalsNullable(specialItemSize, item.specialItemSize)
        } catch (e: ClassCastException) {
            return false
        }
    }

    /**
     * Headers and footers use the shared layouts, which are also registered as fixed types in
     * RecyclerSetup, so they span the full grid row.
     */
    override fun getLayoutRes(): Int {
        return when (itemType) {
            ItemKind.HEADER -> R.layout.utils_list_header
            ItemKind.FOOTER -> R.layout.utils_list_footer
            ItemKind.OTHER -> getLayoutResInternal()
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = CommonUtils.combineHash(result, itemType)
        result = CommonUtils.combineHash(result, itemContent)
        result = CommonUtils.combineHash(result, specialItemSize)
        return result
    }

    override fun type(): ItemKind {
        return itemType
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>?): VH {
        return when (itemType) {
            ItemKind.HEADER, ItemKind.FOOTER -> createEmptyViewHolderInternal(
                    adapter!!,
                    view
            )
            ItemKind.OTHER -> createViewHolderInternal(adapter!!, view)
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>?,
        holder: VH,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when (itemType) {
            ItemKind.HEADER, ItemKind.FOOTER -> {
                // Resizes the existing layout params in place. The item must already be attached
                // to a parent, otherwise getLayoutParams returns null and this fails.
                val layoutParams: ViewGroup.LayoutParams = holder.itemView.getLayoutParams()
                if (horizontalScroll) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.width = specialItemSize
                } else {
                    layoutParams.height = specialItemSize
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                holder.itemView.setLayoutParams(layoutParams)
            }
            ItemKind.OTHER -> bindViewHolderInternal(adapter!!, holder, position, payloads)
        }
    }

    /**
     * @param adapter to FlexibleAdapter that holds this item
     * @param itemHolder the ViewHolder in which to bind this item
     * @param position to holders position in the data-set managed by
     * the FlexibleAdapter that holds this item.
     * @param payloads a list of diff-util payloads passed by the adapter
     * managing this item.
     */
    protected abstract fun bindViewHolderInternal(
        adapter: FlexibleAdapter<*>,
        itemHolder: VH,
        position: Int,
        payloads: List<*>?
    )

    /**
     * Creates the view associated with the wrapped item view holder.
     *
     * @param adapter the FlexibleAdapter parent adapter containing this item.
     * @param view the wrapped type item.
     * @return the wrapped ViewHolder.
     */
    protected abstract fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): VH

    /**
     * Extension point for child classes.
     *
     * @param adapter the adapter managing this ListItem.
     * @param view the view holding the header/footer.
     * @return the item view holder.
     */
    protected abstract fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): VH

    /**
     * @return to layout of the wrapped item
     */
    @LayoutRes
    protected abstract fun getLayoutResInternal(): Int
}
