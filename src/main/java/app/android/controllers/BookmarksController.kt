package app.android.controllers

import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * The bookmarks screen (the bookmarked furniture list, in its activity or in the drawer): what the
 * list hands on to the activity hosting it.
 */
interface BookmarksController : ScreenHost {

    /** True while the screen shows something over the list (back returns to the list). */
    fun canGoBack(): Boolean

    /** The list is shown, opened in [mode]: the host shows it as its current screen. */
    fun showFragment(mode: BaseFragment.OpeningMode)

    /** A bookmarked [furniture] (at [position] in the list) was picked: opens its datasheet. */
    fun filter(furniture: Furniture?, position: Int)
}
