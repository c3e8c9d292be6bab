/*
 * Looks up the datasheet screen's fixed views once and offers helpers that place buttons and
 * detail rows into the tabs' containers. Detail rows come from a pool kept per type: addIconDetail
 * and addTextDetail obtain a row, bind it and append it to a column. Whoever clears a column must
 * hand each removed root to detailRows.recycle so it can be reused. The placeholder is looked up
 * only on its first use.
 */
package com.talrerel.quadenix.android.screens.datasheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.cart.DescriptionAdapter
import app.showcase.BaseViewHolder
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView

/**
 * The views of the datasheet screen (`fragment_description`): the tabs' list, the furniture's
 * photo above it, the placeholder shown until the datasheet is loaded; and the pieces the tabs are
 * built from (button rows, detail columns and their reusable rows).
 */
class DatasheetViewHolder(view: View) : BaseViewHolder(view) {

    private val recyclerView: RecyclerView = findView(R.id.fragment_description_recycler)
    private val imageView: TalrerelImageView = findView(R.id.fragment_description_image)

    /**
     * Lazy, so the placeholder is found only when first needed; isInitialized tells whether it was
     * ever touched.
     */
    val placeholderView: Lazy<View> = lazy { findView<View>(R.id.fragment_description_placeholder) }

    /** The detail rows the "more info" tab takes and gives back on each bind. */
    val detailRows = DetailRows()

    fun recycler(): RecyclerView = recyclerView

    fun image(): TalrerelImageView = imageView

    /** Room left above the first tab, e.g. for a toolbar drawn over the list. */
    fun setTopOffset(offset: Int) {
        // Only the top padding changes; the list's other paddings keep their current values.
        recyclerView.setPadding(recyclerView.paddingLeft, offset, recyclerView.paddingRight, recyclerView.paddingBottom)
    }

    /**
     * The row of the details tab that button [index] (from 1) goes in: the first row holds
     * [columnCount] buttons, the others go in the second.
     */
    fun createButtonGroup(holder: DescriptionAdapter.DetailsViewHolder, columnCount: Int, index: Int): ViewGroup =
        if (index <= columnCount) holder.buttonsContainer1 else holder.buttonsContainer2

    /**
     * The column of the "more info" tab that detail row [position] (from 1) goes in: in landscape
     * the first [rowsPerColumn] rows fill the first column and the rest the second; otherwise all
     * go in the first.
     */
    fun detailsColumn(
        holder: DescriptionAdapter.MoreInfoViewHolder,
        isLandscape: Boolean,
        rowsPerColumn: Int,
        position: Int,
    ): ViewGroup =
        if (isLandscape && position > rowsPerColumn) holder.moreInfoContainer2 else holder.moreInfoContainer

    /** Adds a detail row with a drawable icon: title, then value in the numeric or general font. */
    fun addIconDetail(group: ViewGroup, title: CharSequence, @DrawableRes iconRes: Int, value: String, numeric: Boolean) {
        // Asks the pool for an ICON row, the only row type whose image field is filled.
        val row = detailRows.obtain(group, DetailRows.RowType.ICON)
        row.image!!.setImageResource(iconRes)
        bindText(row, title, value, numeric)
        // addView needs a row without a parent, which is why recycle expects rows already removed
        // from their column.
        group.addView(row.root)
    }

    /** Adds a detail row of text only: title, then value in the numeric or general font. */
    fun addTextDetail(group: ViewGroup, title: CharSequence, value: String, numeric: Boolean) {
        val row = detailRows.obtain(group, DetailRows.RowType.TEXT)
        bindText(row, title, value, numeric)
        group.addView(row.root)
    }

    /**
     * The value's font is chosen on every bind, so a reused row takes the font of its new value,
     * not the one it had before.
     */
    private fun bindText(row: DetailRows.Row, title: CharSequence, value: String, numeric: Boolean) {
        row.title.text = title
        row.value.setFont(zzds.d0(this, if (numeric) R.string.font_numeric else R.string.font_general))
        row.value.text = value
    }

    /**
     * A pool of detail rows by kind: [obtain] reuses a row given back by [recycle] or inflates a
     * new one, so rebinding a tab does not inflate its rows again.
     */
    class DetailRows {
        /** The kinds of row: its icon is a drawable ([ICON]), a symbol in a font ([TEXT_ICON]), or none. */
        enum class RowType {
            TEXT,
            ICON,
            TEXT_ICON,
            /**
             * SYMBOLS has no branch in the init of Row, so both its image and its icon views are
             * hidden, as for TEXT.
             */
            SYMBOLS
        }

        /** One row's views; [image] is shown for [RowType.ICON], [icon] for [RowType.TEXT_ICON]. */
        class Row(val type: RowType, val root: View) {
            val title: TextView = root.findViewById(R.id.datasheet_detail_title)
            val value: TalrerelTextView = root.findViewById(R.id.datasheet_detail_value)
            /**
             * Looked up for every row but kept only for ICON rows; image is null for any other
             * type.
             */
            val image: ImageView? = root.findViewById<ImageView>(R.id.datasheet_detail_image)
                .takeIf { type == RowType.ICON }
            /**
             * Likewise, icon is kept only for TEXT_ICON rows and is null otherwise.
             */
            val icon: TalrerelTextView? = root.findViewById<TalrerelTextView>(R.id.datasheet_detail_icon)
                .takeIf { type == RowType.TEXT_ICON }

            init {
                // Visibility is set once here for the row's whole life, since the pool is keyed by
                // type and hands a row out only for its own type.
                root.findViewById<View>(R.id.datasheet_detail_image).visibility =
                    if (type == RowType.ICON) View.VISIBLE else View.GONE
                root.findViewById<View>(R.id.datasheet_detail_icon).visibility =
                    if (type == RowType.TEXT_ICON) View.VISIBLE else View.GONE
                // The tag links the root back to this Row, which is how recycle finds the type
                // from a bare view.
                root.tag = this
            }
        }

        /**
         * One queue per row type, created on the first recycle of that type.
         */
        private val pool = HashMap<RowType, ArrayDeque<Row>>()

        /**
         * Pooled rows are taken from the front of their queue. A new row is inflated with the
         * parent's context and attachToRoot false, so the caller adds it itself.
         */
        fun obtain(parent: ViewGroup, type: RowType): Row =
            pool[type]?.removeFirstOrNull()
                ?: Row(type, LayoutInflater.from(parent.context).inflate(R.layout.item_datasheet_detail_row, parent, false))

        /** Gives back [view], a row's root, once it is removed from its column. */
        fun recycle(view: View) {
            // A view without a Row tag is ignored rather than pooled.
            val row = view.tag as? Row ?: return
            // Rows join the back of their type's queue, while obtain takes from the front.
            pool.getOrPut(row.type) { ArrayDeque() }.addLast(row)
        }
    }
}
