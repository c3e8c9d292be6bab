package app.showcase

import android.app.Activity
import android.util.TypedValue
import android.view.View
import app.support.AppResources
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import me.toptas.fancyshowcase.FancyShowCaseView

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
        // The help text starts with the title string; the FAQ message is added only when it is not
        // empty.
        val helpTextBuilder =
            java.lang.StringBuilder(zzds.a0(activity, titleId))
        val faqMessage: String = zzds.a0(activity, R.string.faq_message)
        if (faqMessage.isNotEmpty()) {
            // HTML line breaks, so the text is treated as HTML.
            helpTextBuilder.append("<br/><br/>")
            helpTextBuilder.append(faqMessage)
        }
        val mainStr = helpTextBuilder.toString()

        val point = q1.a.a.p.l()
        // Focus on the anchor view only when one is given.
        if (anchorView != null) point.I = q1.a.a.p.h(
            anchorView
        )
        point.D = ShowcaseTextBinder(this, mainStr)
        point.j = (highlightViewId)
        val callback: q1.a.a.q.b =
            ShowcaseCallbacks(
                this,
                message
            )
        point.G = (callback)
        val text = q1.a.a.p.a()
        point.d = (AppResources.getColorCompat(activity, R.color.showcase_dim))
        point.m = false
        // 2 dp converted to pixels for this screen: 2 at density 1.0, 6 at 3.0.
        point.k = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            activity.resources.displayMetrics
        ).toInt())
        point.e = (
                AppResources
                    .getColorCompat(activity, R.color.grey_500_alpha)
                )
        // The same combined text is stored here and given to the text binder.
        point.a = (mainStr)
        text.a = null
        showCaseView =
            FancyShowCaseView(activity, point, text)

        // Either only notify the listeners or show the view, once the focused view is ready
        val presenter = showCaseView.b
        val showAction = q1.a.a.g(showCaseView)
        // If the shortcut check on this showcase id passes, only the callback and the second
        // listener are notified and the view is not shown.
        if (presenter.k.a(presenter.m.b)) {
            val properties = presenter.m
            properties.G?.b(properties.b)
            presenter.m.H?.a()
        } else {
            val focusedView = presenter.m.I
            // When the focused view reports it is not ready yet, showing waits for its readiness
            // callback instead of running now.
            if (focusedView != null && focusedView.a()) {
                presenter.m.I?.d(q1.a.a.p.j(showAction))
            } else {
                showAction.invoke()
            }
        }
    }
}
