/*
 * Base class for list rows whose animatedView grows or shrinks in height when clicked. A click
 * first runs the FlexibleViewHolder handling, then calls shouldExpand with the row's adapter
 * position to choose between expanding and collapsing. The expanded field starts true and changes
 * only when an animation actually starts, so repeated calls in the same direction do nothing.
 */
package app.ui.animation

import android.view.View
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

abstract class CollapsibleViewHolder : FlexibleViewHolder {
    var animatedView: View? = null
    /**
     * Starts true, so a first collapse call animates while a first expand call does nothing.
     */
    var expanded: Boolean = true

    constructor(view: View, adapter: FlexibleAdapter<*>, flag: Boolean) : super(view, adapter, flag)
    /**
     * Passes false as the third argument to FlexibleViewHolder.
     */
    constructor(view: View, adapter: FlexibleAdapter<*>) : super(view, adapter, false)

    /**
     * Returns false by default, so without an override every click collapses the row.
     */
    open fun shouldExpand(position: Int): Boolean {
        return false
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Without an animatedView, a click runs only the base handling.
        if (this.animatedView != null) {
            if (this.shouldExpand(this.flexibleAdapterPosition)) {
                this.expand(AnimationMode.ANIMATE)
            } else {
                this.collapse(AnimationMode.ANIMATE)
            }
        }

    }

    fun collapse(animType: AnimationMode) {
        if (this.expanded) {
            val view = this.animatedView
            var hasView: Boolean
            if (view == null) {
                hasView = false
            } else {
                hasView = true
            }

            if (hasView) {
                // expanded flips only after the animation starts, so a missing view leaves the
                // state unchanged.
                var animator = ViewAnimator(view, AnimationType.COLLAPSE_HEIGHT, null)
                animator.mode = animType
                animator.startWithOptionalDelay()
                this.expanded = false
            }
        }
    }

    fun expand(animType: AnimationMode) {
        if (!this.expanded) {
            val view = this.animatedView
            var hasView: Boolean
            if (view == null) {
                hasView = false
            } else {
                hasView = true
            }

            if (hasView) {
                // Mirrors collapse with EXPAND_HEIGHT; animType is passed through as the
                // animator's mode.
                var animator = ViewAnimator(view, AnimationType.EXPAND_HEIGHT, null)
                animator.mode = animType
                animator.startWithOptionalDelay()
                this.expanded = true
            }
        }
    }
}
