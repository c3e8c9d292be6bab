/*
 * Sets up the accessories chooser navigation with a fixed item id of zero, the accessories
 * container view, sections and no springboard items, and passes its companion destination to the
 * base constructor.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R

/** Accessories chooser navigation. */
class ChooserNavigationAccessories : ChooserNavigation_Base( chooserType ) {

    /**
     * This is the only one of these four choosers that reports sections.
     */
    override fun hasSections(): Boolean = true

    override fun getItemId(): Long = 0L

    override fun getNavigationContainerId(): Int = R.id.chooser_container_accessories

    override fun showSpringboardItems(): Boolean = false

    companion object {
        /** Destination of this chooser navigation. */
        val chooserType: ScreenHost.Destination = ScreenHost.Destination.CHOOSER_ACCESSORIES
    }
}
