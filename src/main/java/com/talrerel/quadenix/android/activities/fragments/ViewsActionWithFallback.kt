/*
 * Packs one views action and its no-views fallback into a single function value.
 */
package com.talrerel.quadenix.android.activities.fragments

import app.showcase.BaseViewHolder

/**
 * A view action for [BaseFragment.runIfViewAttached]: runs [action] on the views; the
 * [fallback] (what runs without views) rides along, so callers hand over both as one.
 */
class ViewsActionWithFallback<V : BaseViewHolder>(
    private val action: (V) -> Unit,
    val fallback: () -> Unit
) : (V, () -> Unit) -> Unit {
    /**
     * Only action runs; invoke calls neither the fallback passed in nor the one it carries.
     */
    override fun invoke(views: V, fallback: () -> Unit) = action(views)
}
