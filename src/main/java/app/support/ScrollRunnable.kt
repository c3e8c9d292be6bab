/*
 * A Runnable for a deferred scroll of a RecyclerView to an adapter position. Each run checks
 * condition first and does nothing if it is false. When it is true, it either smooth-scrolls with
 * start snapping or jumps with a fixed offset, then calls onScrolled.
 */
package app.support

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollRunnable(
    private val condition: () -> Boolean,
    private val smoothScroll: Boolean,
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val onScrolled: (() -> Unit)?
) : Runnable {
    override fun run() {
        if (condition.invoke()) {
            if (smoothScroll) {
                val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                    // Snapping to start lines the target item's top or left edge up with the
                    // list's start instead of scrolling it only just into view.
                    override fun getVerticalSnapPreference() = SNAP_TO_START

                    @Suppress("unused")
                    override fun getHorizontalSnapPreference() = SNAP_TO_START
                }
                smoothScroller.targetPosition = position
                // onScrolled follows right after the smooth scroll begins, not when it finishes.
                recyclerView.layoutManager!!.startSmoothScroll(smoothScroller)
            } else {
                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 50)
            }
            onScrolled?.invoke()
        }
    }
}
