/*
 * Shows the current screenshot in the screenshot panel if its file exists. It marks the view gate
 * enabled, loads the file into the image with Glide, wires the delete and share buttons to the
 * fragment's view gate and fades the container in. The screenshot tool is refreshed in every case,
 * including when there is no screenshot file.
 */
package app.visualization.ar

import android.view.View
import app.analytics2.AppController
import app.support.AnimationType
import app.ui.ViewAnimation
import app.support.ViewAnimator
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import java.io.File

class ScreenshotShowAction(
    val fragmentState: VisualizationMainFragment.ViewGate,
) : (ScreenViews) -> Unit {

    override fun invoke(screenViews: ScreenViews) {

        AppController.interfaceStore()
            .screenshotStore()
            .currentScreenshot()
            ?.takeIf(File::exists)
            ?.let { screenshotToShow ->

                fragmentState.enabled = true
                val animationType = AnimationType.ANIMATE

                val manager = fragmentState.fragment.viewGate

                val screenshotImage = screenViews.screenshot.screenshotImage
                Glide.with(screenViews.context)
                    .load(screenshotToShow)
                    .apply(ScreenViews.GLIDE_SCREENSHOTS_OPTIONS)
                    .into(screenshotImage)

                screenViews.screenshot.delete.setOnClickListener(
                    View.OnClickListener { manager.handleScreenshotDeleteClick() }
                )

                screenViews.screenshot.share.setOnClickListener(
                    View.OnClickListener { manager.handleScreenshotShareClick() }
                )

                ViewAnimator(screenViews.screenshot.screenshotContainer, ViewAnimation.ALPHA_IN, null).apply {
                    this.animationType = animationType
                }.start()
            }
        // This call is outside the let, so it runs whether or not a screenshot was shown.
        fragmentState.fragment.refreshScreenshotTool()
    }
}
