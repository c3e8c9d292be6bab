/*
 * A ViewPager that can turn its own pages on a timer and can refuse swipes. One Runnable, posted
 * on a main-looper Handler, moves one page and posts itself again every AUTO_SCROLL_DELAY_MS while
 * autoScrolling is set. startScrolling starts that chain, and stopScrolling or detaching removes
 * it. A touch pauses the chain when the finger goes down and restarts the full delay when it
 * lifts. scrollingEnabled gates both touch overrides, so a disabled pager leaves gestures to its
 * children.
 */
package androidx.viewpager.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The app's own [ViewPager] (shipped in the library's package): the home screen's slide pager,
 * which can turn its pages by itself ([startScrolling]) and can refuse the user's swipes
 * ([setScrollingEnabled]); the albums use it as a plain pager.
 */
open class InnersenseViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Posts run on the main thread, where the pager may change its page.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var scrollingEnabled = true
    private var autoScrolling = false

    /** Moves to the next page (back to the first after the last) and plans the next move. */
    private val nextPage: Runnable = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            // The flag is checked on every run, so a move already queued when stopScrolling clears
            // it does nothing. With one page or none, the runnable returns without posting again,
            // and the chain ends there.
            if (!autoScrolling || count <= 1) return
            // Wraps to the first page: with 4 pages and page 3 current, (3 + 1) % 4 = 0.
            setCurrentItem((currentItem + 1) % count, true)
            handler.postDelayed(this, AUTO_SCROLL_DELAY_MS)
        }
    }

    /** Starts turning the pages by themselves; scrolling by hand is enabled again. */
    fun startScrolling() {
        scrollingEnabled = true
        // The chain is already running; a second post would start a second chain and turn pages
        // twice as often.
        if (autoScrolling) return
        autoScrolling = true
        handler.postDelayed(nextPage, AUTO_SCROLL_DELAY_MS)
    }

    /** Stops turning the pages by themselves. */
    fun stopScrolling() {
        autoScrolling = false
        handler.removeCallbacks(nextPage)
    }

    /** Whether the user may swipe between pages. */
    fun setScrollingEnabled(enabled: Boolean) {
        scrollingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        scrollingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A touch pauses the automatic turning so the page does not move under the finger.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) handler.removeCallbacks(nextPage)
        if (autoScrolling && ev.actionMasked == MotionEvent.ACTION_UP) {
            handler.removeCallbacks(nextPage)
            handler.postDelayed(nextPage, AUTO_SCROLL_DELAY_MS)
        }
        return scrollingEnabled && super.onTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(nextPage)
        super.onDetachedFromWindow()
    }

    /** [ViewPager.SimpleOnPageChangeListener] under this class, as its listeners name it. */
    open class SimpleOnPageChangeListener : ViewPager.SimpleOnPageChangeListener()

    companion object {
        /** How long a page stays before the pager turns to the next one by itself. */
        const val AUTO_SCROLL_DELAY_MS = 5000L
    }
}
