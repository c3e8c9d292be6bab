/*
 * Reads the list's total scroll offset on every scroll event and applies it to the photo through
 * the fragment's view holder.
 */
package com.talrerel.quadenix.android.screens.datasheet

import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/**
 * Moves the furniture's photo with the datasheet's tabs as they scroll over it: the photo goes up
 * at half their speed and fades out once they have scrolled past its height.
 */
class DatasheetScrollListener(private val fragment: BaseFragment<DatasheetViewHolder>) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.runOnView { holder ->
            val image = holder.image()
            // Uses the absolute offset rather than dy, so the photo's place does not drift over
            // many events.
            val offset = recyclerView.computeVerticalScrollOffset()
            image.translationY = -offset / 2f
            val height = image.height
            // E.g. height 400 and offset 100 give alpha 0.75, and an offset of 400 or more gives
            // 0. A height of 0, before layout, keeps the photo opaque and avoids dividing by zero.
            image.alpha = if (height > 0) (1f - offset.toFloat() / height).coerceIn(0f, 1f) else 1f
        }
    }
}
