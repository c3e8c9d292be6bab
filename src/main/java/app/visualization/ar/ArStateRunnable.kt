package app.visualization.ar

import android.app.Activity
import app.analytics2.AppController
import app.configurator.model.ArStateController

/**
 * Shows the centre tutorial matching one AR state; every state, including ones not listed,
 * replaces what the centre view shows.
 */
class ArStateRunnable(
    private val owner: VisualizationFragment,
    private val mode: ArStateController.ArState,
    private val activity: Activity,
    private val markerless: Boolean
) : Runnable {

    override fun run() {
        when (mode) {
            ArStateController.ArState.NO_PERMISSION -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.AR_MARKERLESS_NEEDS_CLICK
            )

            ArStateController.ArState.NEEDS_FURNITURE -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.AR_NEEDS_FURNITURE
            )

            // Markerless and marker modes differ here: only the marker path also prepares marker
            // initialisation from the current view state.
            ArStateController.ArState.INITIALIZING -> if (markerless) {
                VisualizationFragment.getCenterView(owner).show(
                    activity,
                    VisualizationFragment.TutoContent.AR_MARKERLESS_INIT
                )
            } else {
                VisualizationFragment.getCenterView(owner).show(
                    activity,
                    VisualizationFragment.TutoContent.AR_MARKER_INITIALIZING
                )
                // Tracking and marker data are read at run time from the interface store, not
                // captured when the runnable was built.
                owner.setupMarkerInit(
                    AppController.interfaceStore.viewState().tracking,
                    AppController.interfaceStore.viewState().markerData
                )
            }

            // In markerless mode searching reuses the init tutorial, so users see no separate
            // search step.
            ArStateController.ArState.SEARCHING -> VisualizationFragment.getCenterView(owner).show(
                activity,
                if (markerless) {
                    VisualizationFragment.TutoContent.AR_MARKERLESS_INIT
                } else {
                    VisualizationFragment.TutoContent.AR_MARKER_SEARCH
                }
            )

            ArStateController.ArState.WHITEPAGE_EDITION_STEP1 -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.WHITEPAGE_EDITION_STEP1
            )

            ArStateController.ArState.WHITEPAGE_EDITION_STEP2 -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.WHITEPAGE_EDITION_STEP2
            )

            ArStateController.ArState.WHITEPAGE_CAMERA -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.WHITEPAGE_CAMERA
            )

            else -> VisualizationFragment.getCenterView(owner).show(
                activity, VisualizationFragment.TutoContent.EMPTY
            )
        }
    }
}
