/*
 * Asks the linear layout to lay out a full viewport's length of extra items both before the start
 * and after the end.
 */
package com.talrerel.quadenix.android.util.recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear layout that also lays out one screen's length of items beyond each edge, so items
 * about to scroll in are ready (bound and their images loading) before they show.
 */
class LayoutManagerCachingLinear(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Width for a horizontal list, height for a vertical one: a list 1080 pixels tall lays out
        // 1080 extra pixels each way.
        val space = if (orientation == HORIZONTAL) width else height
        extraLayoutSpace[0] = space
        extraLayoutSpace[1] = space
    }
}
