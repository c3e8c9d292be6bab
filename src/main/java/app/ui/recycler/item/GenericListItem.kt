package app.ui.recycler.item

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.text.util.CommonUtils
import app.ui.recycler.item.ListItem.ItemKind
import com.talrerel.quadenix.android.optimumvariance.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Base ListItem. Factorize code between items.
 *
 *
 * [RAW] the raw data of this list item.
 *
 * [VH] the kind of ViewHolder this list item will attach to its
 * FlexibleAdapter
 *
 * [H] the header this item belongs to.
 */
abstract class GenericListItem<RAW : Comparable<RAW>, VH : FlexibleViewHolder, H : IHeader<*>> :
        AbstractSectionableItem<VH, H>,
        ListItem<RAW, VH> {
    /**
     * Like BaseListItem, only OTHER items hold content, and they also belong to the section header
     * H.
     */
    val type: ItemKind
    var content: RAW?
    val specialItemSize: Int
    val isHorizontalScroll: Boolean

    /**
     * specialItemSize is the height in pixels, or the width when isHorizontalScroll is true;
     * horizontal scrolling defaults to off.
     */
    constructor(
        footer: Boolean,
        specialItemSize: Int,
        isHorizontalScroll: Boolean = false
    ) : this(
            if (footer) ItemKind.FOOTER else ItemKind.HEADER,
            null,
            null,
            specialItemSize,
            isHorizontalScroll
    ) {
    }

    constructor(content: RAW, header: H?) : this(
            ItemKind.OTHER,
            content,
            header, 0
    ) {
    }

    private constructor(
        type: ItemKind,
        content: RAW?,
        headerFooterViewHolder: H?,
        specialItemSize: Int,
        isHorizontalScroll: Boolean = false
    ) : super(headerFooterViewHolder) {
        this.type = type
        this.content = content
        this.specialItemSize = specialItemSize
        this.isHorizontalScroll = isHorizontalScroll
    }

    override fun content(): RAW {
        return content!!
    }

    /**
     * Unlike BaseListItem, equality here ignores specialItemSize, so two headers of different
     * sizes are equal; hashCode uses the same two fields.
     */
    override fun equals(o: Any?): Boolean {
        try {
            if (o !is GenericListItem<*, *, *>) {
                return false
            }
            val that: GenericListItem<*, *, *> = o
            if (!CommonUtils.equalsNullable(type, that.type)) {
                return false
            }
            return CommonUtils.equalsNullable(content, that.content)
        } catch (e: ClassCastException) {
            return false
        }
    }

    override fun getLayoutRes(): Int {
        return when (type) {
            ItemKind.HEADER -> R.layout.utils_list_header
            ItemKind.FOOTER -> R.layout.utils_list_footer
            ItemKind.OTHER -> getLayoutResInternal()
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = CommonUtils.combineHash(result, type)
        result = CommonUtils.combineHash(result, content)
        return result
    }

    /**
     * Gives the order HEADER < OTHER < FOOTER; content is compared only between OTHER items, and
     * it must be non-null there.
     */
    override fun compareTo(other: ListItem<RAW, VH>): Int {
        if (type.equals(other.type())) {
            return if (type.equals(ItemKind.OTHER)) content!!.compareTo(other.content()) else 0
        }
        return if (type.equals(ItemKind.HEADER)) {
            -1
        } else if (type.equals(ItemKind.FOOTER)) {
            1
        } else if (other.type().equals(ItemKind.HEADER)) {
            1
        } else if (other.type().equals(ItemKind.FOOTER)) {
            -1
        } else {
            0
        }
    }

    /**
     * Headers and footers get the empty holder; only OTHER items get the content holder.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH {
        return when (type) {
            ItemKind.HEADER, ItemKind.FOOTER -> {
                createEmptyViewHolderInternal(adapter!!, view)
            }
            ItemKind.OTHER -> {
                createViewHolderInternal(adapter!!, view)
            }
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: VH,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when (type) {
            ItemKind.HEADER, ItemKind.FOOTER -> {
                // Header and footer sizing overrides the layout params on every bind, because
                // recycled holders may carry another item's size.
                val layoutParams: ViewGroup.LayoutParams = holder.itemView.getLayoutParams()
                if (isHorizontalScroll) {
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

    override fun type(): ItemKind {
        return type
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
        payloads: List<Any?>?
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
