package app.ui.button.animation

import com.talrerel.quadenix.android.util.views.layouts.FixedViewPager

/**
 * Asks the pager to update.
 */
class PagerUpdater(private val pager: FixedViewPager) : () -> Unit {
    /**
     * Kept as a named function object so it can be handed to callers that take a () -> Unit.
     */
    override fun invoke() = pager.update()
}
