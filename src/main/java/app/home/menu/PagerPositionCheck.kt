/*
 * Resets the home pager to its first page and reports whether that moved it; with an empty adapter
 * it returns the supplied default instead.
 */
package app.home.menu

import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment

internal class PagerPositionCheck(private val fragment: HomeFragment) :
    (HomeLayoutViews, () -> Boolean) -> Boolean {
    override fun invoke(views: HomeLayoutViews, defaultValue: () -> Boolean): Boolean {
        return if (fragment.adapter!!.count > 0) {
            val lastSelectedPosition = views.viewPager.currentItem
            views.viewPager.currentItem = 0
            // E.g. on page 3 it jumps to 0 and returns true; already on 0 it returns false.
            lastSelectedPosition != 0
        } else {
            defaultValue.invoke()
        }
    }
}
