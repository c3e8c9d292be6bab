/*
 * Keeps a position set before the adapter in pendingPosition and applies it once an adapter
 * arrives. Every change that can alter which neighbours exist calls update: a page selected,
 * looping toggled, or the arrows or adapter replaced. update recomputes the arrow visibility and
 * animates it only when that visibility changes. The arrows call onNext and onPrevious, which turn
 * the page through a timed fake drag, or jump to the other end when looping.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.support.AnimationMode
import item.popup.PopupArrows
import item.popup.PopupArrows.ArrowsVisibility

/**
 * The app's photo pager (item popup, albums): a ViewPager whose previous / next arrows
 * ([PopupArrows]) show for the pages around the current one and turn the pages, optionally
 * looping from the last page to the first, over a set duration.
 */
open class FixedViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs), PopupArrows.ArrowsListener {
    private var loopEnabled = false
    /**
     * Default of 250 ms, used until setAnimationDuration changes it.
     */
    private var animationDuration = 250
    private var arrows: PopupArrows? = null
    /**
     * Null once applied, or when no position was set before the adapter.
     */
    private var pendingPosition: Int? = null

    /** The page shown; set before the adapter, it is the page the adapter opens on. */
    var currentPosition: Int
        get() = if (adapter == null) pendingPosition ?: currentItem else currentItem
        set(value) {
            if (adapter == null) pendingPosition = value else currentItem = value
        }

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            // Fires for every page change, whether by swipe, arrow or code, keeping the arrows in
            // step with the current page.
            override fun onPageSelected(position: Int) = update()
        })
    }

    fun setLoopEnabled(enabled: Boolean) {
        loopEnabled = enabled
        update()
    }

    /** Duration in ms of the page turn the arrows start. */
    fun setAnimationDuration(duration: Int) {
        animationDuration = duration
    }

    /** Binds the arrows that turn this pager's pages; null unbinds the previous ones. */
    fun setAlbumArrows(albumArrows: PopupArrows?) {
        // Clears the old arrows' listeners so a replaced pair can no longer turn this pager.
        arrows?.nextView()?.setOnClickListener(null)
        arrows?.previousView()?.setOnClickListener(null)
        arrows = albumArrows
        albumArrows?.nextView()?.setOnClickListener { onNext() }
        albumArrows?.previousView()?.setOnClickListener { onPrevious() }
        update()
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        val pending = pendingPosition
        // The pending page is applied only when a non-null adapter arrives; setting null keeps it
        // waiting.
        if (adapter != null && pending != null) {
            pendingPosition = null
            currentItem = pending
        }
        update()
    }

    override fun onNext() {
        val count = adapter?.count ?: 0
        when {
            // With 3 pages, pages 0 and 1 turn forward by one; page 2 wraps to 0 only when
            // looping.
            currentItem < count - 1 -> turnPage(1)
            // A pager with one page never wraps, even with looping on.
            loopEnabled && count > 1 -> setCurrentItem(0, true)
        }
    }

    override fun onPrevious() {
        val count = adapter?.count ?: 0
        when {
            currentItem > 0 -> turnPage(-1)
            loopEnabled && count > 1 -> setCurrentItem(count - 1, true)
        }
    }

    /**
     * Shows the arrows of the pages around the current one: none for a single page, both when
     * looping.
     */
    fun update() {
        val pageArrows = arrows ?: return
        val count = adapter?.count ?: 0
        // With 3 pages and no looping, page 0 shows only next, page 1 shows both and page 2 shows
        // only previous.
        val hasPrevious = count > 1 && (loopEnabled || currentItem > 0)
        val hasNext = count > 1 && (loopEnabled || currentItem < count - 1)
        val wanted = when {
            hasPrevious && hasNext -> ArrowsVisibility.ALL_ICONS
            hasPrevious -> ArrowsVisibility.PREVIOUS_ICON
            hasNext -> ArrowsVisibility.NEXT_ICON
            else -> ArrowsVisibility.NO_ICONS
        }
        // Leaving the icons alone when the mode is unchanged keeps them from replaying their
        // fade-in on every page change.
        if (wanted == pageArrows.iconsMode) return
        // Both icons are hidden at once, then only the wanted ones animate back in.
        pageArrows.clearIcons(AnimationMode.INSTANT)
        if (hasPrevious) pageArrows.animatePreviousIn(AnimationMode.ANIMATE)
        if (hasNext) pageArrows.animateNextIn(AnimationMode.ANIMATE)
        pageArrows.iconsMode = wanted
    }

    /**
     * Turns one page in [direction] by dragging the pager over [animationDuration]; without a
     * width (not laid out) or while a drag runs, it jumps.
     */
    private fun turnPage(direction: Int) {
        // beginFakeDrag is called only after the other checks pass, so a drag is begun only when
        // the animator below will end it.
        if (width == 0 || isFakeDragging || !beginFakeDrag()) {
            currentItem += direction
            return
        }
        var dragged = 0f
        // Runs from 0 to the pager's width. Each frame drags by the distance covered since the
        // previous frame, negated for a forward turn. For example, a frame going from 100 to 130
        // drags by -30 toward the next page, or by +30 toward the previous one.
        ValueAnimator.ofFloat(0f, width.toFloat()).apply {
            duration = animationDuration.toLong()
            addUpdateListener {
                val value = it.animatedValue as Float
                // Frames that arrive after the drag has ended move nothing.
                if (isFakeDragging) fakeDragBy(-(value - dragged) * direction)
                dragged = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Ending the fake drag lets the pager settle on a page from where the drag
                    // stopped.
                    if (isFakeDragging) endFakeDrag()
                }
            })
            start()
        }
    }
}
