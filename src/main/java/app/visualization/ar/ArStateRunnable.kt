/*
 * Maps an AR state to the tutorial content shown in the fragment's center view, wrapped as a
 * Runnable so the caller can post it. Each listed state picks one TutoContent. The markerless flag
 * splits the initializing and searching states between marker and markerless tutorials, and any
 * unlisted state shows EMPTY. Only the marker-based initializing case does more than show content.
 */
package app.visualization.ar

import android.app.Activity
import app.analytics2.AppController
import app.configurator.model.ArStateController
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class ArStateRunnable(
    private val owner: VisualizationFragment,
    private val mode: ArStateController.ArState,
    private val activity: Activity,
    private val markerless: Boolean
) : Runnable {

    override fun run() {
        when (mode) {
            ArStateController.ArState.AR_TRACKING_NEEDS_CLICK -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.AR_MARKERLESS_NEEDS_CLICK
            )

            ArStateController.ArState.AR_NEEDS_FURNIURE -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.AR_NEEDS_FURNITURE
            )

            // Markerless init only shows its tutorial. Marker-based init also starts marker setup
            // with the visualization's search state and the marker URL.
            ArStateController.ArState.AR_INITIALIZING -> if (markerless) {
                VisualizationFragment.getCenterView(owner).show(
                    activity,
                    VisualizationFragment.TutoContent.AR_MARKERLESS_INIT
                )
            } else {
                VisualizationFragment.getCenterView(owner).show(
                    activity,
                    VisualizationFragment.TutoContent.AR_MARKER_INITIALIZING
                )
                // DataLayer.instance must be set and its VERSION entry must be a VersionCache, or
                // the non-null assertion or the cast throws.
                owner.setupMarkerInit(
                    AppController.interfaceStore.visualization().searchState,
                    (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).markerUrl
                )
            }

            // When markerless, searching reuses the markerless init tutorial, so markerless init
            // and search look the same to the user.
            ArStateController.ArState.AR_SEARCHING -> VisualizationFragment.getCenterView(owner).show(
                activity,
                if (markerless) {
                    VisualizationFragment.TutoContent.AR_MARKERLESS_INIT
                } else {
                    VisualizationFragment.TutoContent.AR_MARKER_SEARCH
                }
            )

            ArStateController.ArState.WHITE_PAGE_EDITION_STEP1 -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.WHITEPAGE_EDITION_STEP1
            )

            ArStateController.ArState.WHITE_PAGE_EDITION_STEP2 -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.WHITEPAGE_EDITION_STEP2
            )

            ArStateController.ArState.WHITE_PAGE_CAMERA -> VisualizationFragment.getCenterView(owner).show(
                activity,
                VisualizationFragment.TutoContent.WHITEPAGE_CAMERA
            )

            else -> VisualizationFragment.getCenterView(owner).show(
                activity, VisualizationFragment.TutoContent.EMPTY
            )
        }
    }
}
