/*
 * Turns a fragment's createContentHolder into a plain (View) -> V function.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.view.View
import app.showcase.BaseViewHolder

/**
 * Builds a fragment's view holder over its freshly inflated (or restored) view, through the
 * fragment's own [BaseFragment.createContentHolder].
 */
class ViewsRestoredCallback<V : BaseViewHolder>(private val fragment: BaseFragment<V>) : (View) -> V {
    /**
     * Builds a new holder on every call; nothing is kept between views.
     */
    override fun invoke(view: View): V = fragment.createContentHolder(view)
}
