/*
 * Hosts the bookmarks list. It registers the BookmarksScreen factory at construction, adds that
 * destination to the visible screens, adds the list fragment once, and marks the drawer's
 * bookmarks entry in onStart.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.activities.base.BaseActivity
import app.navigation.items.NavigationItem
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment

/**
 * The bookmarked furniture in its own activity (the drawer's bookmarks entry starts it): hosts one
 * [BookmarksFragment] and its screen.
 */
class BookmarksActivity : BaseActivity() {
    /**
     * Keeps the base's screens and adds the bookmarks destination to them.
     */
    override fun getVisibleScreens() = super.getVisibleScreens().apply {
        add(ScreenHost.Destination.BOOKMARKS_IN_ACTIVITY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag check stops a second list being added when the activity is recreated.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            // NORMAL is the mode in which BookmarksScreen.showFragment titles the activity.
            addFragment(BookmarksFragment.newInstance(BaseFragment.OpeningMode.NORMAL), FRAGMENT_TAG)
        }
    }

    override fun onStart() {
        // Set before super.onStart() so the drawer shows the bookmarks entry as current.
        navigationItem = NavigationItem.of(NavigationItem.Kind.BOOKMARKS)
        super.onStart()
    }

    // The bookmarks screen is made by ScreenHost's registry, registered before onCreate looks it up.
    init {
        // The lambda ignores its argument: unlike the cart's and catalog's factories, this screen
        // is built without its destination.
        ScreenHost.factories[ScreenHost.Destination.BOOKMARKS_IN_ACTIVITY] = { BookmarksScreen() }
    }

    private companion object {
        const val FRAGMENT_TAG = "BookmarksFragmentTag"
    }
}
