/*
 * Wraps the visualization screen's layout: its fixed views are looked up once when the holder is
 * built, and the AR guidance layer (CenterView) is added to the root only when first asked for.
 * Toolbox fragments open through toolboxTransaction, which resizes the right container and returns
 * an uncommitted, animated transaction, while the button menus go through the
 * ToolboxMenuController held here. CenterView.show switches between TutoContent values one at a
 * time, and setupMarkerInit separately sets the marker address text, so that text's visibility
 * depends on which of the two ran last. viewsAnimationMode is state kept for the AR actions and
 * written only through setAnimationMode.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.configurator.buttons.ToolbarButtons
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.tracking.Tracking.TrackingPhase
import app.visualization.ar.AddFurnitureClickListener
import app.visualization.ar.CameraClickListener
import app.visualization.ar.EmailMarkerListener
import com.talrerel.quadenix.android.activities.fragments.visualization.toolbox.ToolboxMenuController
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.panels.Panels
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

/**
 * The views of the configurator's screen: the 3D view's container, the top banner, the toolbox
 * containers and menus, the side panels, the screenshot preview, the loading and touch blockers.
 */
class VisualizationViews(view: View) : BaseViewHolder(view) {
    /**
     * Kept as the holder's root: the guidance layer is inflated into it, so it must be a
     * ViewGroup.
     */
    val rootView: View = view
    val closeButton: View = findView(R.id.fragment_visualization_close)
    val helpButton: View = findView(R.id.fragment_visualization_help)
    val settingsButton: View = findView(R.id.fragment_visualization_settings)
    val chatButton: View = findView(R.id.fragment_visualization_chat)
    /** Blocks touches on the 3D view while the tutorial shows. */
    val touchInterceptView: View = findView(R.id.fragment_visualization_touch_intercept)
    /** Blocks every touch while the configurator works. */
    val touchBlocker: View = findView(R.id.fragment_visualization_touch_blocker)
    val loading: View = findView(R.id.fragment_visualization_loading)
    /** Holds the toolbox menus' buttons. */
    val buttonContainers: ViewGroup = findView(R.id.fragment_visualization_button_containers)
    /**
     * One controller per views instance; it remembers the menu shown, which refreshDrawingButtons
     * relies on to show the same menu again.
     */
    val menuController = ToolboxMenuController()
    /** The configurator's button bars on the 3D view's edges, and the buttons they show. */
    val toolbar: TalrerelButtonContainer = findView(R.id.fragment_visualization_toolbar)
    val toolbarButtons = ToolbarButtons(view.context, null)
    val toolboxLeft: ViewGroup = findView(R.id.visualization_toolbox_left_container)
    val toolboxRight: ViewGroup = findView(R.id.visualization_toolbox_right_container)
    val bottomPanel: ViewGroup = findView(R.id.fragment_visualization_bottom_panel)
    val priceDetails: View = findView(R.id.fragment_visualization_price_details)
    val stepHelp: ViewGroup = findView(R.id.fragment_visualization_step_help)
    val screenshot = ScreenshotViews(findView(R.id.fragment_visualization_screenshot))
    /**
     * Private, reached through topBanner() and panels(); each wraps its own subtree of the layout.
     */
    private val topBanner = TopBanner(findView(R.id.fragment_visualization_top_banner))
    private val panels = Panels(findView(R.id.fragment_visualization_panels))

    fun topBanner(): TopBanner = topBanner

    fun panels(): Panels = panels

    /**
     * A transaction on the toolbox containers of [fm]: the catalog opens over the whole screen
     * when [fullscreen], beside the 3D view otherwise; [fromLeft] slides it from the left side.
     */
    fun toolboxTransaction(fm: FragmentManager, fromLeft: Boolean, fullscreen: Boolean): FragmentTransaction {
        // Only the right container is resized, and the width stays as set for later transactions
        // until another call changes it; reassigning layoutParams makes the view lay out again
        // with the new width.
        val params = toolboxRight.layoutParams
        params.width = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT
            else resources.getDimensionPixelSize(R.dimen.visualization_toolbox_width)
        toolboxRight.layoutParams = params
        // Slides when fromLeft, otherwise fades; the same pair is reused for pop enter and pop
        // exit, so going back animates like going forward.
        val enter = if (fromLeft) android.R.anim.slide_in_left else android.R.anim.fade_in
        val exit = if (fromLeft) android.R.anim.slide_out_right else android.R.anim.fade_out
        // Returned uncommitted: the caller adds its fragment and commits.
        return fm.beginTransaction().setCustomAnimations(enter, exit, enter, exit)
    }

    /** The screenshot preview: the image, its close button, and its share and delete buttons. */
    class ScreenshotViews(val container: View) {
        val image: ImageView = container.findViewById(R.id.fragment_visualization_screenshot_image)
        val close: View = container.findViewById(R.id.fragment_visualization_screenshot_close)
        val share: View = container.findViewById(R.id.fragment_visualization_screenshot_share)
        val delete: View = container.findViewById(R.id.fragment_visualization_screenshot_delete)
    }

    // For app/visualization/ar (the AR guidance's actions: ArStateRunnable, HideTouchInterceptRunnable,
    // InstantAnimationAction, AnimateOnceAction, MaskEditorCallback, HideActionsAction,
    // AnimatedClickListener, EmailMarkerListener).
    /** How the screen's views animate: instantly while the screen is set up again, else animated. */
    var viewsAnimationMode: AnimationMode = AnimationMode.ANIMATE
        /**
         * Starts as ANIMATE; within this class only setAnimationMode changes it.
         */
        private set

    fun setAnimationMode(mode: AnimationMode) {
        viewsAnimationMode = mode
    }

    /** The AR guidance's layer, put over the screen's views the first time it is asked for. */
    private val centerView: CenterView by lazy {
        // The cast throws if the root is not a ViewGroup; the lazy block runs on the first access
        // from setupMarkerInit or the companion accessors, and later accesses reuse the same
        // layer.
        val root = rootView as ViewGroup
        // Inflated with the root for its layout params but not attached, then added as the root's
        // last child so it draws above the views already there.
        val layer = LayoutInflater.from(context).inflate(R.layout.visualization_ar_center, root, false)
        root.addView(layer)
        CenterView(layer)
    }

    /** The screen these views belong to (PostedHelpRunnable). */
    val fragment: VisualizationMainFragment
        get() = FragmentManager.findFragment(rootView)

    /** Touches reach the 3D view again. */
    fun clearTouchIntercept() {
        // Clearing the listener as well as hiding the view means a later showing of it does not
        // bring back the old click action.
        touchInterceptView.setOnClickListener(null)
        touchInterceptView.visibility = View.GONE
    }

    /** The drawing tools' buttons (mask editor) follow the editor's state again. */
    fun refreshDrawingButtons() = menuController.refresh(buttonContainers)

    /**
     * The marker's set-up while AR looks for it: its address is shown (and can be mailed) until
     * the camera tracks it.
     */
    fun setupMarkerInit(tracking: TrackingPhase, markerUrl: String) {
        // Touching centerView here inflates the guidance layer if it was not yet added; the text
        // is always updated, but any phase other than TRACKING shows it and TRACKING hides it.
        centerView.markerText.text = markerUrl
        centerView.markerText.visibility = if (tracking != TrackingPhase.TRACKING) View.VISIBLE else View.GONE
    }

    /**
     * The AR guidance at the centre of the 3D view: one tutorial ([TutoContent]) at a time with
     * the action its step offers, over a dimming occultation; [dismissOverlay] catches the tap
     * that dismisses actions shown over it.
     */
    class CenterView(view: View) : BaseViewHolder(view) {
        val occultationView: View = findView(R.id.visualization_ar_occultation)
        val dismissOverlay: View = findView(R.id.visualization_ar_dismiss_overlay)
        val mainView: View = findView(R.id.visualization_ar_center_main)
        val textView: TextView = findView(R.id.visualization_ar_center_text)
        val markerButton: View = findView(R.id.visualization_ar_center_marker)
        val markerText: TextView = findView(R.id.visualization_ar_center_marker_text)
        val addFurnitureButton: View = findView(R.id.visualization_ar_center_add_furniture)
        val cameraButton: View = findView(R.id.visualization_ar_center_camera)

        /** Hides the actions shown over the guidance, while some are. */
        var hideAction: (() -> Unit)? = null

        /** Runs when the shown actions are dismissed. */
        var onDismiss: (() -> Unit)? = null

        /** The tutorial shown. */
        var content: TutoContent = TutoContent.EMPTY
            /**
             * Only show writes it, before deciding what to display.
             */
            private set

        /** Shows [content] in place of what was shown; [TutoContent.EMPTY] shows nothing. */
        fun show(activity: Activity, content: TutoContent) {
            // Returns before storing content, so a finishing activity keeps the previous content
            // value and views.
            if (activity.isFinishing) return
            this.content = content
            // EMPTY hides only the main view; the buttons keep the visibility and listeners of the
            // last non-empty content until another one is shown.
            if (content == TutoContent.EMPTY) {
                mainView.visibility = View.GONE
                return
            }
            // EMPTY's textRes of 0 never reaches setText because of the return above.
            textView.setText(content.textRes)
            // Only the marker-initializing step gets the marker button and the mailing listener,
            // which receives this CenterView and the activity; other steps clear the listener.
            val marker = content == TutoContent.AR_MARKER_INITIALIZING
            markerButton.visibility = if (marker) View.VISIBLE else View.GONE
            markerButton.setOnClickListener(if (marker) EmailMarkerListener(this, activity) else null)
            // In the marker step the address text keeps whatever visibility setupMarkerInit gave
            // it; every other step hides it.
            if (!marker) markerText.visibility = View.GONE
            addFurnitureButton.visibility = if (content == TutoContent.AR_NEEDS_FURNITURE) View.VISIBLE else View.GONE
            // The listeners are set whatever the content; a GONE button cannot be tapped, so only
            // the visible one acts.
            addFurnitureButton.setOnClickListener(AddFurnitureClickListener)
            cameraButton.visibility = if (content == TutoContent.WHITEPAGE_CAMERA) View.VISIBLE else View.GONE
            cameraButton.setOnClickListener(CameraClickListener)
            // The main view appears only after all its children are set for the new content.
            mainView.visibility = View.VISIBLE
        }
    }

    /** The AR guidance's tutorials, each with its text. */
    enum class TutoContent(val textRes: Int) {
        /**
         * 0 is not a string resource; show returns before reading it for EMPTY.
         */
        EMPTY(0),
        AR_MARKERLESS_NEEDS_CLICK(R.string.ar_tuto_needs_click),
        AR_NEEDS_FURNITURE(R.string.ar_tuto_needs_furniture),
        AR_MARKERLESS_INIT(R.string.ar_tuto_markerless_init),
        AR_MARKER_INITIALIZING(R.string.ar_tuto_marker_initializing),
        AR_MARKER_SEARCH(R.string.ar_tuto_marker_search),
        WHITEPAGE_EDITION_STEP1(R.string.ar_tuto_whitepage_step1),
        WHITEPAGE_EDITION_STEP2(R.string.ar_tuto_whitepage_step2),
        WHITEPAGE_CAMERA(R.string.ar_tuto_whitepage_camera),
    }

    /**
     * These are the way in to the private centerView from outside, and either one inflates the
     * layer on first use.
     */
    companion object {
        /** The AR guidance of [views]. */
        fun getCenterView(views: VisualizationViews): CenterView = views.centerView

        /** The view that dims the 3D view under the AR guidance of [views]. */
        fun getOccultationView(views: VisualizationViews): View = views.centerView.occultationView
    }
}
