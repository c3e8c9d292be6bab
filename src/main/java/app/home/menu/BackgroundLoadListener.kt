package app.home.menu

import com.talrerel.quadenix.android.activities.fragments.home.PhotoLoadListener

/**
 * Watches the load of the home's default background image: once it is shown, the plain color put
 * under it while loading is removed; on a failure the color stays.
 */
internal class BackgroundLoadListener(views: HomeLayoutViews) : PhotoLoadListener(views.defaultBackground)
