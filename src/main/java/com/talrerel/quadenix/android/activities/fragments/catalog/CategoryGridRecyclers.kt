/*
 * Small function objects that a category grid passes to its view-holder callbacks. Two return a
 * fixed recycler whatever holder they are given, one stores a scroll position in a catalog item,
 * and one fades the recycler in. Each keeps only the values given at construction, so every
 * recycler or item needs its own instance.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Picks the category recycler of [fragment]'s view, whatever holder it is asked with: the grid
 * reads its first visible position before the view goes away.
 */
class RecyclerViewSelector(private val fragment: Fragment, private val recycler: RecyclerView) :
    (BaseViewHolder) -> RecyclerView {
    /**
     * The holder is ignored; the recycler given at construction comes back for any holder.
     */
    override fun invoke(holder: BaseViewHolder): RecyclerView = recycler
}

/** The recycler a scroll to the saved position applies to. */
class RecyclerViewProvider(private val recycler: RecyclerView) : (BaseViewHolder) -> RecyclerView {
    override fun invoke(holder: BaseViewHolder): RecyclerView = recycler
}

/**
 * Keeps the first visible position of a grid in [item], so that the grid scrolls back to it when
 * the item is shown again; no position (-1) keeps none.
 */
class CatalogItemPositionSetter(private val item: CatalogItem) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Any negative position, such as -1 when nothing is visible, clears the saved index to
        // null. Zero and above are kept as they are: 3 saves 3.
        item.displayIndex = if (position >= 0) position else null
    }
}

/** Fades the recycler in once its items are bound (the grid fades it out while it loads). */
class RecyclerViewFadeIn(private val recycler: RecyclerView) : (BaseViewHolder) -> Unit {
    override fun invoke(holder: BaseViewHolder) {
        // A new animator is built on each call, so every bind starts its own fade.
        ViewAnimator(recycler, AnimationType.ALPHA_IN, null).apply {
            animMode = AnimationMode.ANIMATE
            startWithOptionalDelay()
        }
    }
}
