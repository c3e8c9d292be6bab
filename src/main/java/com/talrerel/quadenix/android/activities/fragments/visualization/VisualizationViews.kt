package com.talrerel.quadenix.android.activities.fragments.visualization

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.visualization.toolbox.ToolboxMenuController
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.panels.Panels

/**
 * The views of the configurator's screen: the 3D view's container, the top banner, the toolbox
 * containers and menus, the side panels, the screenshot preview, the loading and touch blockers.
 */
class VisualizationViews(view: View) : BaseViewHolder(view) {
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
    val menuController = ToolboxMenuController()
    val toolboxLeft: ViewGroup = findView(R.id.visualization_toolbox_left_container)
    val toolboxRight: ViewGroup = findView(R.id.visualization_toolbox_right_container)
    val bottomPanel: ViewGroup = findView(R.id.fragment_visualization_bottom_panel)
    val priceDetails: View = findView(R.id.fragment_visualization_price_details)
    val stepHelp: ViewGroup = findView(R.id.fragment_visualization_step_help)
    val screenshot = ScreenshotViews(findView(R.id.fragment_visualization_screenshot))
    private val topBanner = TopBanner(findView(R.id.fragment_visualization_top_banner))
    private val panels = Panels(findView(R.id.fragment_visualization_panels))

    fun topBanner(): TopBanner = topBanner

    fun panels(): Panels = panels

    /**
     * A transaction on the toolbox containers of [fm]: the catalog opens over the whole screen
     * when [fullscreen], beside the 3D view otherwise; [fromLeft] slides it from the left side.
     */
    fun toolboxTransaction(fm: FragmentManager, fromLeft: Boolean, fullscreen: Boolean): FragmentTransaction {
        val params = toolboxRight.layoutParams
        params.width = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT
            else resources.getDimensionPixelSize(R.dimen.visualization_toolbox_width)
        toolboxRight.layoutParams = params
        val enter = if (fromLeft) android.R.anim.slide_in_left else android.R.anim.fade_in
        val exit = if (fromLeft) android.R.anim.slide_out_right else android.R.anim.fade_out
        return fm.beginTransaction().setCustomAnimations(enter, exit, enter, exit)
    }

    /** The screenshot preview: the image, and its close button. */
    class ScreenshotViews(val container: View) {
        val image: ImageView = container.findViewById(R.id.fragment_visualization_screenshot_image)
        val close: View = container.findViewById(R.id.fragment_visualization_screenshot_close)
    }
}
