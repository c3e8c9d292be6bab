/*
 * Lists what the configurator's logic asks of its screen. It can run or pause the 3D view and
 * camera, block the screen while loading or during touches, track selection, drive the toolbox and
 * its choosers, and open or close the side panels. The screen receives configurations, chooser
 * requests and points of information already built, and answers the logic's questions through the
 * boolean queries.
 */
package com.talrerel.quadenix.core.logic.views

import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.core.logic.controllers.configurator.toolbox.ToolboxState
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation

/**
 * The configurator's screen: its 3D view, loading and touch blockers, toolbox and panels, as the
 * configurator's logic drives them.
 */
interface VisualizationView {
    /** Whether the activity shows its bottom bar under this screen. */
    fun isBottomBarShown(): Boolean
    /** Whether the activity shows its tabs over this screen. */
    fun isShowingTabs(): Boolean

    fun resume3D()
    fun pause3D()
    fun resetCamera()
    fun onCameraReady()
    fun setCameraEnabled(enabled: Boolean)
    fun setLightingEnabled(enabled: Boolean)

    fun showLoading()
    fun hideLoading()
    fun showTouchBlocker()
    fun hideTouchBlocker()
    /** Whether the screen is in the middle of something (an animation, a load). */
    fun isBusy(): Boolean
    /** Whether a capture is being edited on the screen. */
    fun isEditing(): Boolean
    /** Rebuilds the screen's views from the logic's state. */
    fun reinitializeViews()
    /**
     * visible tells whether an overlay now covers the screen.
     */
    fun onOverlayChanged(visible: Boolean)

    fun refreshButtons()
    fun setSelectionMode(enabled: Boolean)
    fun clearSelection()

    fun refreshToolbox()
    /**
     * Unlike refreshToolbox, which redraws without input, this hands the screen a whole new
     * ToolboxState to show.
     */
    fun updateToolbox(state: ToolboxState)
    fun isToolboxOpen(): Boolean
    /**
     * With animated false the toolbox closes at once, skipping the animation.
     */
    fun closeToolbox(animated: Boolean)
    fun showConfigurationTools()
    fun hideConfigurationTools()
    /** Opens the part chooser on [request] in the toolbox. */
    fun showChooser(request: ConfigOpenRequest)
    fun showCategoryChooser(chooser: ConfigurationViewCategoryChooser)
    fun hideCategoryChooser()
    fun showConfigurationDetails(configuration: Configuration)
    fun showPointOfInformation(point: PointOfInformation)
    fun showEndActions()
    fun hideEndActions()
    fun showBottomPanel()
    fun hideBottomPanel()
    fun showCameraModes()
    fun showPriceDetails()
    fun hidePriceDetails()
}
