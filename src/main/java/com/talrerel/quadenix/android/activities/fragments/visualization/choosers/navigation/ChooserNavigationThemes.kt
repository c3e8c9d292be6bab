/*
 * Sets up the themes chooser navigation with a fixed item id of zero, the themes container view,
 * no sections and no springboard items. Its companion destination is ready before the base
 * constructor runs.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R

/** Themes chooser navigation. */
class ChooserNavigationThemes : ChooserNavigation_Base( chooserType ) {

    override fun getItemId(): Long = 0L

    override fun getNavigationContainerId(): Int = R.id.chooser_container_themes

    override fun hasSections(): Boolean = false

    override fun showSpringboardItems(): Boolean = false

    companion object {
        /** Destination of this chooser navigation. */
        val chooserType: ScreenHost.Destination = ScreenHost.Destination.CHOOSER_THEMES
    }
}
