/*
 * Binds the top banner's views once, at construction, and offers the operations that the
 * visualization actions call on it. Taps on the title, the price and the collapse button become
 * actions sent to the interface store. Showing and hiding go through animateChange, which starts a
 * delayed transition on the target's parent. Beyond that, the banner keeps visibility only in the
 * recapShown, priceShown and titleShown flags; callers read them as the old state and write them
 * after each change. The recap's list and container are looked up lazily, so they are found only
 * when first used.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.analytics2.AppController
import app.listeners.ActionListener.Action
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The configurator's top banner: the project's title, its price with a legend, and the recap of
 * the selected furniture, which expands and collapses under them.
 */
class TopBanner(val view: View) {

    /** The legend the price carries: a plain indicative price, or one that varies by variant. */
    enum class PriceMode {
        INDICATIVE_PRICE_SIMPLE,
        INDICATIVE_PRICE_VARIANTS
    }

    private val title: TextView = view.findViewById(R.id.fragment_visualization_top_title)
    private val titleLayout: View = view.findViewById(R.id.fragment_visualization_top_title_layout)
    private val price: TextView = view.findViewById(R.id.fragment_visualization_top_price)
    private val priceLegend: TextView = view.findViewById(R.id.fragment_visualization_top_price_legend)
    private val priceLayout: View = view.findViewById(R.id.fragment_visualization_top_price_layout)
    private val recap: View = view.findViewById(R.id.fragment_visualization_top_banner_recap)
    private val expand: ImageView = view.findViewById(R.id.fragment_visualization_top_banner_collapse_button)
    /**
     * The lookup runs on first access, so the view must hold this id by then.
     */
    val recapContainer: Lazy<View> = lazy { view.findViewById<View>(R.id.fragment_visualization_top_banner_recap_recycler_container) }
    /**
     * The horizontal layout manager is set once, inside the lazy block, so every reader gets the
     * list already laid out in a row.
     */
    val recapList: Lazy<RecyclerView> = lazy {
        view.findViewById<RecyclerView>(R.id.fragment_visualization_top_banner_recap_recycler).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        }
    }

    /** Whether the price can be shown and hidden by the user (the price toggle). */
    val priceToggleEnabled: Boolean = view.resources.getBoolean(R.bool.enable_configurator_price_toggle)
    /**
     * Only updatePriceLabel reads this, so a new mode shows nothing until that method runs.
     */
    var priceMode: PriceMode = PriceMode.INDICATIVE_PRICE_SIMPLE
    /**
     * The recap actions pass this as wasShown to animateChange, then set it to the new state.
     */
    var recapShown = false
    var priceShown = false
    var titleShown = false

    /** Fades what changes and moves the rest. */
    val transition: Transition = AutoTransition().setDuration(200).setInterpolator(DecelerateInterpolator())
    /**
     * The recap actions show and hide the recap with this pair; both last 200 ms, like the general
     * transition.
     */
    val recapEnterTransition: Transition = Fade(Fade.IN).setDuration(200)
    val recapExitTransition: Transition = Fade(Fade.OUT).setDuration(200)

    fun recapView(): View = recap
    fun expandButton(): ImageView = expand
    fun priceContainer(): View = priceLayout
    fun titleContainer(): View = titleLayout

    init {
        // As its twin VisualizationTopBar: the title, the price and the collapse button ask the
        // configurator for their actions.
        titleLayout.setOnClickListener { AppController.getInterfaceStore().onAction(Action.PROJECT_TOP_LABEL) }
        priceLayout.setOnClickListener { AppController.getInterfaceStore().onAction(Action.PROJECT_TOP_PRICE) }
        expand.setOnClickListener { AppController.getInterfaceStore().onAction(Action.BANNER_COLLAPSE) }
    }

    /** Slides the banner in from the top, or out to it. */
    fun setVisible(visible: Boolean, mode: AnimationMode) {
        // Nothing happens when the banner is already in the asked state. Both GONE and INVISIBLE
        // count as hidden, so hiding an INVISIBLE banner does nothing.
        if (visible == (view.visibility == View.VISIBLE)) return
        // The banner is made visible before either animation so a slide-out can be seen; the
        // slide-out's end action then sets it GONE.
        view.visibility = View.VISIBLE
        ViewAnimator(view, AnimationType.TO_THE_TOP, null).apply {
            // reversed is true when showing, so the same to-the-top animation runs backwards and
            // brings the banner in.
            reversed = visible
            setAnimMode(mode)
            // The banner goes GONE only after the slide-out ends, so it stays drawn while it
            // moves.
            if (!visible) endAction = { view.visibility = View.GONE }
        }.start()
    }

    fun updatePriceLabel() {
        // Only INDICATIVE_PRICE_VARIANTS gets the variants legend; INDICATIVE_PRICE_SIMPLE gets
        // the plain one.
        priceLegend.setText(
            if (priceMode == PriceMode.INDICATIVE_PRICE_VARIANTS) R.string.indicative_price_variants
            else R.string.indicated_price
        )
    }

    /** Lays the banner out again after its content changed size. */
    fun updateLayout() {
        view.requestLayout()
    }

    fun setPriceText(text: String) {
        price.text = text
    }

    fun titleView(): TextView = title

    /**
     * Shows or hides [target] from [wasShown] to [visible], with [enter] or [exit]; [onShown] runs
     * (with whether it just appeared) whenever the view ends up visible, before the transition.
     */
    fun animateChange(
        wasShown: Boolean,
        visible: Boolean,
        target: View,
        enter: Transition,
        exit: Transition,
        onShown: ((Boolean) -> Unit)?
    ) {
        // changed decides whether anything animates. With wasShown true and visible true, onShown
        // runs with false and no transition starts.
        val changed = wasShown != visible
        // onShown runs before the delayed transition begins, so what it changes is taken as the
        // starting state rather than animated.
        if (visible) onShown?.invoke(changed)
        if (changed) {
            (target.parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it, if (visible) enter else exit) }
            target.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
