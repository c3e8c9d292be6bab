/*
 * Small callbacks for a chooser page's item list, each holding its ChooserItems_Base instead of
 * being written as a lambda. ItemsUpdateAction pushes new items into the adapter and then calls
 * reloadChooserItems, the same call the layout and scroll listeners make on every change.
 * ItemsScrollArrowUpdate and ScrollToPositionClick both choose the axis from isMiniMode:
 * horizontal in mini mode, vertical otherwise. ItemWidthComputation runs after layout and resizes
 * the photos only when the computed width changes.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import app.ui.partchooser.PartChooserAdapter
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Hands the items built by [ChooserItems_Base.prepareItems] to the page's list.
 */
class ItemsUpdateAction(
    private val fragment: ChooserItems_Base,
    private val items: List<ListItem<PartChooserItem, out FlexibleViewHolder>>,
) : () -> Unit {
    /**
     * If the adapter is not a PartChooserAdapter the items are dropped, but the chooser is still
     * read and reloadChooserItems still runs.
     */
    override fun invoke() {
        (fragment.adapter as? PartChooserAdapter)?.updateDataSet(items)
        // The new items show the chooser's selection: reading it hands it to the pages (setParts).
        fragment.chooserController?.partItems
        fragment.reloadChooserItems()
    }
}

/**
 * The fullscreen page's scroll arrow: one click scrolls the list by [pixels] along its direction.
 */
class ScrollToPositionClick(
    private val pixels: Int,
    private val arrow: View,
    private val fragment: ChooserItems_Base,
    private val holder: Chooser_Base.ChooserHolder,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A positive pixels value scrolls toward the end and a negative one toward the start.
        if (fragment.isMiniMode) holder.dataRecycler.smoothScrollBy(pixels, 0)
        else holder.dataRecycler.smoothScrollBy(0, pixels)
    }
}

/**
 * Shows the scroll arrow only while the list can still scroll forward (toward its end), and marks
 * the holder loaded once the list has been measured.
 */
class ItemsScrollArrowUpdate(private val fragment: ChooserItems_Base) : (Chooser_Base.ChooserHolder) -> Unit {
    override fun invoke(holder: Chooser_Base.ChooserHolder) {
        // Without an arrow container the holder is not marked loaded.
        val arrow = holder.contentContainer ?: return
        val recycler = holder.dataRecycler
        // Direction 1 asks whether the list can still move toward its end; at the last item this
        // is false and the arrow hides.
        val canScroll = if (fragment.isMiniMode) recycler.canScrollHorizontally(1) else recycler.canScrollVertically(1)
        holder.hasLoaded = true
        arrow.isGone = !canScroll
    }
}

/** Each new layout of the list updates the scroll arrow. */
class ItemsLayoutChangeListener(private val fragment: ChooserItems_Base) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        fragment.reloadChooserItems()
    }
}

/** Each scroll of the list updates the scroll arrow (it hides at the end of the list). */
class ItemsScrollListener(private val fragment: ChooserItems_Base) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.reloadChooserItems()
    }
}

/**
 * Once the list is laid out, sizes the item photos so [columns] items and their margins fill the
 * list's width.
 */
class ItemWidthComputation(
    private val holder: Chooser_Base.ChooserHolder,
    private val margins: Int,
    private val columns: Int,
    private val adapter: PartChooserAdapter,
) : () -> Unit {
    override fun invoke() {
        val width = holder.dataRecycler.width - holder.dataRecycler.paddingLeft - holder.dataRecycler.paddingRight
        if (width <= 0 || columns <= 0) return
        // Each column has a margin on both sides shared with its neighbour, hence columns + 1
        // margins: width 960, margins 16, columns 3 gives (960 - 64) / 3 = 298, integer division
        // dropping the remainder.
        val itemWidth = (width - margins * (columns + 1)) / columns
        // Rebinding only on a real change keeps repeated layouts from redrawing the whole list
        // each time.
        if (itemWidth > 0 && adapter.photoSizePx != itemWidth) {
            adapter.photoSizePx = itemWidth
            adapter.notifyDataSetChanged()
        }
    }
}
