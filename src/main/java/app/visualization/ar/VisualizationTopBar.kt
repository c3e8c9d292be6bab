/*
 * Holds the visualization top bar: title, price with legend, and a collapsible recap banner.
 * onCreate2 hides the parts, wires clicks to shared listeners that send fixed actions to the
 * interface store, and snaps the bar away unanimated. Showing and hiding go through
 * applyVisibility, whose slide direction follows the AR state controller's 3D mode. Text colors
 * come from the priceMode and mode3d fields and are recomputed at construction and after each
 * textChangeTransition ends.
 */
package app.visualization.ar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.analytics2.AppController
import app.listeners.Action
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.AppResources
import app.support.ViewAnimator
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class VisualizationTopBar(view: View) : BaseViewHolder(view), Transition.TransitionListener {
    /**
     * Resolved on first access, so the holder's view must contain these ids; title, price and
     * legend are searched inside topBar only.
     */
    val topBar: View by lazy { findView(R.id.fragment_visualization_topbar) }
    val recap: View by lazy { findView(R.id.fragment_visualization_top_banner_recap) }
    val collapseButton: TalrerelImageButton by lazy { findView(R.id.fragment_visualization_top_banner_collapse_button) as TalrerelImageButton }
    private val recapRecycler: RecyclerView by lazy { findView(R.id.fragment_visualization_top_banner_recap_recycler) as RecyclerView }
    private val recapContainer: View by lazy { findView(R.id.fragment_visualization_top_banner_recap_recycler_container) }
    val titleLayout: View by lazy { topBar.findViewById(R.id.fragment_visualization_top_title_layout) }
    val titleView: TextView by lazy { topBar.findViewById(R.id.fragment_visualization_top_title) }
    val priceLayout: View by lazy { topBar.findViewById(R.id.fragment_visualization_top_price_layout) }
    private val priceView: TextView by lazy { topBar.findViewById(R.id.fragment_visualization_top_price) }
    private val priceLegend: TextView by lazy { topBar.findViewById(R.id.fragment_visualization_top_price_legend) }
    /**
     * The three children run together, the default TransitionSet ordering: 200 ms fades plus a 300
     * ms bounds change whose overshoot passes the end position before settling.
     */
    private val fullTransition: Transition = TransitionSet().apply {
        addTransition(Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200))
        addTransition(ChangeBounds().setInterpolator(OvershootInterpolator(1f)).setDuration(300))
        addTransition(Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200))
    }
    val textChangeTransition: Transition = d.g.a().apply {
        a_4 = 3
    }
        .setInterpolator(DecelerateInterpolator())
        .setDuration(300)
    private val fadeInTransition: Transition = Fade(Fade.IN)
        .setInterpolator(DecelerateInterpolator(0.5f))
        .setDuration(200)
    private val fadeOutTransition: Transition = Fade(Fade.OUT)
        .setInterpolator(DecelerateInterpolator(0.5f))
        .setDuration(200)
    private var isAttached = false
    /**
     * With this default the legend shows indicated_price in the price text's color.
     */
    private var priceMode: PriceDisplayMode = PriceDisplayMode.INDICATIVE_PRICE_SIMPLE
    /**
     * Read only by updateTextColors; animateView asks the AR state controller for its mode
     * instead.
     */
    private var mode3d: Mode3d = Mode3d.VIEWER
    /**
     * When set, showing the bar also animates the recap banner.
     */
    private var hasPendingAnimation = false
    private var isLoading = false

    init {
        // Every end of textChangeTransition now re-runs updateTextColors through onTransitionEnd.
        textChangeTransition.addListener(this)
        // These calls resolve the lazy price, legend and title views, so they must already be
        // inflated at construction.
        updatePriceLegend()
        updateTextColors()
    }

    /**
     * The price icon shows only when the price-details popup is enabled. The final INSTANT hide,
     * run through ViewUtils.runOnView on topBar, moves both topBar and recap, since hiding always
     * includes the recap.
     */
    override fun onCreate2(bundle: Bundle?) {
        val icon = topBar.findViewById<View>(R.id.fragment_visualization_top_price_icon)
        icon.visibility = if (ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled) View.VISIBLE else View.GONE
        titleLayout.visibility = View.GONE
        priceLayout.visibility = View.GONE
        recap.visibility = View.GONE
        titleLayout.setOnClickListener(TopBarClickListener.TITLE)
        priceLayout.setOnClickListener(TopBarClickListener.PRICE)
        collapseButton.setOnClickListener(TopBarClickListener.COLLAPSE)

        /* Do not animate the visibility on creation. */
        ViewUtils.runOnView(topBar) {
            applyVisibility(false, AnimationMode.INSTANT)
        }
    }

    /**
     * Sets view VISIBLE or GONE and returns newVisibility for the caller to pass back as
     * previousVisibility. Example: false to true runs callback(true), then withTransition; true to
     * true runs only callback(false); true to false runs withoutTransition with no callback.
     */
    fun toggleVisibilityWithTransition(
        previousVisibility: Boolean,
        newVisibility: Boolean,
        view: View,
        withTransition: Transition,
        withoutTransition: Transition,
        callback: Function1<Boolean, Unit>?,
    ): Boolean {
        val visibilityChanged = previousVisibility != newVisibility
        if (visibilityChanged) {
            if (newVisibility && callback != null) callback(visibilityChanged)
            val transition = if (newVisibility) withTransition else withoutTransition
            // The transition must begin before the visibility change so the starting layout is
            // recorded; a parent that is not a ViewGroup makes the cast throw.
            TransitionManager.beginDelayedTransition(view.parent as ViewGroup, transition)
            view.visibility = if (newVisibility) View.VISIBLE else View.GONE
        } else if (newVisibility && callback != null) {
            callback(visibilityChanged)
        }
        return newVisibility
    }

    override fun onTransitionEnd(transition: Transition) {
        updateTextColors()
    }

    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}

    fun applyVisibility(visible: Boolean, animationMode: AnimationMode) {
        animateView(visible, animationMode, topBar)
        if (visible && !hasPendingAnimation) return
        animateView(visible, animationMode, recap)
    }

    /**
     * Hiding always uses TO_THE_TOP. Showing reads the controller's mode: ordinal 4 gives
     * FROM_SIDE_VERTICAL, ordinal 8 gives TO_THE_TOP, and unlisted ordinals such as 0 or 1 throw
     * IllegalStateException.
     */
    fun animateView(visible: Boolean, animationMode: AnimationMode, view: View) {
        val type: AnimationType
        if (visible) {
            val mode = AppController.getInterfaceStore().getArStateController().mode3d
            // Some 3D modes slide the bar in from the side, the others from the top.
            val fromSide = when (mode.ordinal) {
                2, 4, 5, 6, 10 -> true
                3, 7, 8, 9, 11, 12 -> false
                else -> throw IllegalStateException("Unknown 3D  mode" + AppController.getInterfaceStore().getArStateController().mode3d)
            }
            type = if (fromSide) AnimationType.FROM_SIDE_VERTICAL else AnimationType.TO_THE_TOP
        } else {
            type = AnimationType.TO_THE_TOP
        }
        val animator = ViewAnimator(view, type, null)
        animator.setAnimationMode(animationMode)
        animator.setInterpolator(DecelerateInterpolator(1.4f))
        animator.startWithOptionalDelay()
    }

    /**
     * The when covers both enum values, so a new mode without a legend string fails to compile.
     */
    fun updatePriceLegend() {
        val legendText = when (priceMode) {
            PriceDisplayMode.INDICATIVE_PRICE_SIMPLE -> R.string.indicated_price
            PriceDisplayMode.INDICATIVE_PRICE_VARIANTS -> R.string.indicative_price_variants
        }
        priceLegend.text = zzds.d0(this, legendText)
    }

    /**
     * Price and title use grey_900 in VIEWER and grey_0 otherwise; the legend is red_400 in
     * INDICATIVE_PRICE_VARIANTS, else matching the price. The starting fields give grey_900 for
     * all three.
     */
    fun updateTextColors() {
        val priceTextColor = if (mode3d === Mode3d.VIEWER) R.color.grey_900 else R.color.grey_0
        val legendColor = if (priceMode == PriceDisplayMode.INDICATIVE_PRICE_VARIANTS) R.color.red_400 else priceTextColor
        val color = AppResources.getColorCompat(context, priceTextColor)
        val legendColorResolved = AppResources.getColorCompat(context, legendColor)
        priceView.setTextColor(color)
        priceLegend.setTextColor(legendColorResolved)
        titleView.setTextColor(color)
    }

    fun animateShow() {
        applyVisibility(true, AnimationMode.ANIMATE)
    }

    enum class PriceDisplayMode {
        INDICATIVE_PRICE_SIMPLE, INDICATIVE_PRICE_VARIANTS
    }

    /**
     * Index 0 sends PROJECT_TOP_LABEL, 1 sends PROJECT_TOP_PRICE, and any other value sends
     * BANNER_COLLAPSE to the interface store.
     */
    class TopBarClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> AppController.getInterfaceStore().onAction(Action.PROJECT_TOP_LABEL)
                1 -> AppController.getInterfaceStore().onAction(Action.PROJECT_TOP_PRICE)
                else -> AppController.getInterfaceStore().onAction(Action.BANNER_COLLAPSE)
            }
        }

        /**
         * One shared instance per index, assigned by onCreate2 and reused by every top bar.
         */
        companion object {
            val TITLE = TopBarClickListener(0)
            val PRICE = TopBarClickListener(1)
            val COLLAPSE = TopBarClickListener(2)
        }
    }
}
