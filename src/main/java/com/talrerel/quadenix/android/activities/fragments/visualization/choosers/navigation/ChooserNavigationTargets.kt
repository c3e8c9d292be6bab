/*
 * Sets up the targets chooser navigation, whose default item is configurable-targets content
 * filtered by the part chooser container's previous target. It reaches that container through the
 * activity's fragment manager, then the main visualization fragment's child fragments, and builds
 * the content once on first access. It also turns off content management, sections and springboard
 * items.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.navigation.chooser.ChooserContent
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.android.optimumvariance.R

/** Targets chooser navigation. */
class ChooserNavigationTargets : ChooserNavigation_Base( chooserType ) {

    /** Built on first access from the target held by the part chooser container. */
    private val lazyTarget = lazy {
        // requireActivity throws if the fragment is not attached, so the first getDefaultItem call
        // must come while it is attached.
        val mainFragment = requireActivity()
            .supportFragmentManager
            .findFragmentByTag( "MainVisualizationFragmentTag" )
            as VisualizationMainFragment?
        val chooserFragmentContainer: Chooser_Container = mainFragment
            ?.childFragmentManager
            ?.findFragmentByTag( "PartChooserFragmentTag" )
            as Chooser_Container?
            ?: throw IllegalStateException( "No chooser container available." )
        // A missing fragment or container, or a null target, throws IllegalStateException; lazy
        // does not keep the failure, so the next access tries again.
        val target = chooserFragmentContainer.previousTarget ?: throw IllegalStateException( "No target available." )
        ChooserContent(
            ChooserContent.DisplayMode.CONFIGURABLE_TARGETS,
            filter = target,
        )
    }

    override fun getItemId(): Long = 0L

    override fun getNavigationContainerId(): Int = R.id.chooser_container_targets

    override fun getDefaultItem(): ChooserContent = lazyTarget.value

    override fun isManageContent(): Boolean = false

    override fun hasSections(): Boolean = false

    override fun showSpringboardItems(): Boolean = false

    companion object {
        /** Destination of this chooser navigation. */
        val chooserType: ScreenHost.Destination = ScreenHost.Destination.CHOOSER_TARGETS
    }
}
