/*
 * Holds the home screen's two menu buttons, their slide-up panels and a dim overlay, and tracks
 * which panel is open. Views are looked up from itemView on first use and then cached. onCreate2
 * restores the state from a saved bundle. hideActiveState closes whichever panel is open, fades
 * the dim out and returns to the default state. Each slide method animates a panel container and
 * flips its button's arrow icon to match the direction of travel.
 */
package app.home.menu

import android.os.Bundle
import android.view.View
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.controllers.HomeContract
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import kotlin.math.max

internal class HomeMenuButtons(view: View) : BaseViewHolder(view) {
    private val dimLazy by lazy {
        itemView.findViewById<View>(R.id.fragment_home_dim)
    }

    private val primaryContainerLazy by lazy {
        itemView.findViewById<View>(R.id.fragment_home_primary_container)
    }

    private val primaryButtonLazy by lazy {
        itemView.findViewById<TalrerelButton>(R.id.fragment_home_primary_button)
    }

    private val secondaryContainerLazy by lazy {
        itemView.findViewById<View>(R.id.fragment_home_secondary_container)
    }

    private val secondaryButtonLazy by lazy {
        itemView.findViewById<TalrerelButton>(R.id.fragment_home_secondary_button)
    }

    /**
     * Which panel is open; within this class only hideActiveState and onCreate2 assign it, so code
     * that opens a panel must set it itself.
     */
    internal var state = ButtonState.DEFAULT_STATE

    /**
     * This is a Lazy object rather than a delegate, so callers read it through value; the button's
     * parent is fetched and cast to View on first access.
     */
    val primaryButtonParentLazy = lazy {
        primaryButton().parent as View
    }

    override fun onCreate2(bundle: Bundle?) {
        state = if (bundle != null) {
            // A bundle without this key gives null, and the cast to the non-null ButtonState then
            // throws.
            bundle.getSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG") as ButtonState
        } else {
            ButtonState.DEFAULT_STATE
        }
    }

    fun maxButtonHeight(): Int {
        return max(primaryButton().height, secondaryButton().height)
    }

    /**
     * @return True if the state change as a result of the hide
     */
    fun hideActiveState(animType: AnimationMode): Boolean {
        // DEFAULT_STATE has nothing open, so it returns false and animates nothing.
        return when (state) {
            ButtonState.DEFAULT_STATE -> false
            ButtonState.DISPLAY_PRIMARY -> {
                slidePrimaryOut(animType)
                // The dim always fades with animation, whatever animType the panel uses.
                fadeDim(false, AnimationMode.ANIMATE)
                state = ButtonState.DEFAULT_STATE
                true
            }
            ButtonState.DISPLAY_SECONDARY -> {
                slideSecondaryOut(animType)
                fadeDim(false, AnimationMode.ANIMATE)
                state = ButtonState.DEFAULT_STATE
                true
            }
        }
    }

    fun slidePrimaryOut(animType: AnimationMode) {
        ViewAnimator(primaryContainer(), AnimationType.TO_THE_BOTTOM, null).apply {
            setMode(animType)
            startWithOptionalDelay()
        }
        // A closed primary panel shows the top arrow in the third of the four icon positions.
        primaryButton().setCompoundDrawableResources(0, 0, R.drawable.ic_action_arrow_top, 0)
    }

    fun slideSecondaryOut(animType: AnimationMode) {
        ViewAnimator(secondaryContainer(), AnimationType.TO_THE_BOTTOM, null).apply {
            setMode(animType)
            startWithOptionalDelay()
        }
        secondaryButton().setCompoundDrawableResources(R.drawable.ic_action_arrow_top, 0, 0, 0)
    }

    fun fadeDim(visible: Boolean, animType: AnimationMode) {
        if (visible) {
            ViewAnimator(dimView(), AnimationType.ALPHA_IN, null).apply {
                setMode(animType)
                startWithOptionalDelay()
            }
        } else {
            ViewAnimator(dimView(), AnimationType.ALPHA_OUT, null).apply {
                setMode(animType)
                startWithOptionalDelay()
            }
        }
    }

    fun slidePrimaryIn(animType: AnimationMode) {
        ViewAnimator(primaryContainer(), AnimationType.FROM_SIDE_VERTICAL, null).apply {
            setMode(animType)
            startWithOptionalDelay()
        }
        // An opened panel switches to the bottom arrow, the reverse of the slide-out methods.
        primaryButton().setCompoundDrawableResources(0, 0, R.drawable.ic_action_arrow_bottom, 0)
    }

    fun slideSecondaryIn(animType: AnimationMode) {
        ViewAnimator(secondaryContainer(), AnimationType.FROM_SIDE_VERTICAL, null).apply {
            setMode(animType)
            startWithOptionalDelay()
        }
        secondaryButton().setCompoundDrawableResources(R.drawable.ic_action_arrow_bottom, 0, 0, 0)
    }

    /**
     * These getters trigger the lazy lookups, so findViewById runs only on the first call for each
     * view.
     */
    fun dimView(): View = dimLazy
    fun primaryContainer(): View = primaryContainerLazy
    fun primaryButton(): TalrerelButton = primaryButtonLazy
    fun secondaryContainer(): View = secondaryContainerLazy
    fun secondaryButton(): TalrerelButton = secondaryButtonLazy

    internal enum class ButtonState {
        DEFAULT_STATE, DISPLAY_PRIMARY, DISPLAY_SECONDARY
    }

    // For HomeFragment.
    /**
     * Sizes the primary panel for what the primary button opens: a springboard fills the screen's
     * width, the other bindings keep the layout's width.
     */
    fun configureScreenWidth(primaryBinding: HomeContract.BindingType?) {
        // Other bindings leave the layout params as they are, including a width set by an earlier
        // springboard call.
        if (primaryBinding == HomeContract.BindingType.SPRINGBOARD) {
            // The params are reassigned so the view lays out again with the new width, e.g. 1080
            // on a display 1080 pixels wide.
            val params = primaryContainer().layoutParams
            params.width = resources.displayMetrics.widthPixels
            primaryContainer().layoutParams = params
        }
    }
}
