/*
 * Builds a dimmed help overlay and shows it from within the constructor. Its text is the zzds.a0
 * result for titleId. When the result for the FAQ string is not empty, two HTML line breaks and
 * that result follow. ShowcaseTextBinder renders this text in the custom layout and wires the
 * close button to showCaseView, and ShowcaseCallbacks reacts to the dismissal with the message.
 */
package app.showcase

import android.app.Activity
import android.util.TypedValue
import android.view.View
import app.support.AppResources
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.DismissListener

class ShowcaseDisplay(
    activity: Activity,
    anchorView: View?,
    highlightViewId: Int,
    titleId: Int,
    message: String
) {
    lateinit var showCaseView: FancyShowCaseView
        private set

    init {
        val helpTextBuilder =
            java.lang.StringBuilder(zzds.a0(activity, titleId))
        val faqMessage: String = zzds.a0(activity, R.string.faq_message)
        if (faqMessage.isNotEmpty()) {
            helpTextBuilder.append("<br/><br/>")
            helpTextBuilder.append(faqMessage)
        }
        val mainStr = helpTextBuilder.toString()

        val point = FancyShowCaseView.Builder(activity)
        if (anchorView != null) point.focusOn(
            anchorView
        )
        point.customView(highlightViewId, ShowcaseTextBinder(this, mainStr))
        val callback: DismissListener =
            ShowcaseCallbacks(
                this,
                message
            )
        point.dismissListener(callback)
        point.backgroundColor(AppResources.getColorCompat(activity, R.color.showcase_dim))
        // Touching the overlay does not close it; the close button set up by ShowcaseTextBinder
        // hides it instead.
        point.closeOnTouch(false)
        // A 2 dp border is converted to pixels and truncated, so at density 3 it is 6 pixels.
        point.focusBorderSize(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            activity.resources.displayMetrics
        ).toInt())
        point.focusBorderColor(
                AppResources
                    .getColorCompat(activity, R.color.grey_500_alpha)
                )
        point.title(mainStr)
        point.enterAnimation(null)
        showCaseView =
            point.build()

        // Shows the view, once the focused view is ready
        showCaseView.show()
    }
}
