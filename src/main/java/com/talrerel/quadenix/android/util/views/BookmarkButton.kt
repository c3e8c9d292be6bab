package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Image view exposing a custom bookmarked drawable state to state-list drawables.
 */
class BookmarkButton(context: Context, attrs: AttributeSet) : TalrerelImageView(context, attrs) {

    var bookmarked = false
        set(value) {
            field = value
            // Makes drawables re-query state so the bookmarked look changes at once.
            refreshDrawableState()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Add the state for the drawable during onCreateDrawableState.
        // Make sure to increment the extraSpace param by the number of states you're adding...
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (bookmarked) {
            // When bookmarked, merge with BOOKMARKED_STATE_SET.
            View.mergeDrawableStates(drawableState, BOOKMARKED_STATE_SET)
        }
        return drawableState
    }

    companion object {
        @JvmField
        val BOOKMARKED_STATE_SET = intArrayOf(R.attr.state_bookmarked)
    }
}
