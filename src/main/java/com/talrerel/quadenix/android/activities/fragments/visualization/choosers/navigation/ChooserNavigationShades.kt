/*
 * Sets up the shades chooser navigation, which takes its item id from the fragment arguments and
 * lets a global configuration flag decide whether springboard items appear.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/** Shades chooser navigation. */
class ChooserNavigationShades : ChooserNavigation_Base( chooserType ) {

    /**
     * requireArguments throws IllegalStateException when the fragment has no arguments, and a
     * missing "TargetedSection" key gives 0 from Bundle.getLong.
     */
    override fun getItemId(): Long = requireArguments().getLong("TargetedSection")

    override fun getNavigationContainerId(): Int = R.id.chooser_container_shades

    override fun hasSections(): Boolean = false

    /**
     * The flag is read on each call and not cached here.
     */
    override fun showSpringboardItems(): Boolean = ModelConfiguration.isShadeSpringboardEnabled

    companion object {
        /** Destination of this chooser navigation. */
        val chooserType: ScreenHost.Destination = ScreenHost.Destination.CHOOSER_SHADES
    }
}
