/*
 * Attaches a LinearSnapHelper on start and detaches it on stop. The stored helper marks whether
 * snapping is active. As a lifecycle observer, it stops itself when its owner is destroyed.
 */
package com.talrerel.quadenix.android.util.recycler

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes a list stick to its items: once a scroll ends, the list settles on the nearest item
 * (shifted by [offset] pixels). It lets go of the list when the lifecycle it follows is
 * destroyed.
 */
class StickyScrollHandler private constructor(
    private val recyclerView: RecyclerView,
    private val offset: Int
) : DefaultLifecycleObserver {

    /** While false, [start] leaves the list free. */
    var enabled = false
    private var snapHelper: LinearSnapHelper? = null

    fun start() {
        // Does nothing while disabled or already started, so repeated calls never attach a second
        // helper.
        if (!enabled || snapHelper != null) return
        snapHelper = LinearSnapHelper().also { it.attachToRecyclerView(recyclerView) }
        // The offset becomes the list's left padding, and the other sides keep their padding; a
        // zero offset leaves the padding as it is.
        if (offset != 0) recyclerView.setPadding(offset, recyclerView.paddingTop, recyclerView.paddingRight, recyclerView.paddingBottom)
    }

    fun stop() {
        // Detaching through the helper removes its listeners from the list; stopping twice does
        // nothing the second time.
        snapHelper?.attachToRecyclerView(null)
        snapHelper = null
    }

    override fun onDestroy(owner: LifecycleOwner) = stop()

    companion object {
        /** A handler for [recyclerView] showing [adapter]'s items. */
        fun create(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, offset: Int): StickyScrollHandler {
            // Sets the adapter only when it differs, so an adapter already in place is not
            // replaced by itself.
            if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter
            return StickyScrollHandler(recyclerView, offset)
        }
    }
}
