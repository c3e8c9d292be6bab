/*
 * Controls the "next" and "previous" arrow icons of a photo pager. It records which arrows are
 * shown in `iconsMode` and stores that mode in a Bundle under a fixed prefix plus the caller's
 * key. `onCreate2` restores the mode but hides both icons anyway. Callers fade the icons in and
 * out through the animate methods, which leave `iconsMode` unchanged; `clearIcons` fades out
 * whatever the mode lists and resets it. Both icon views are looked up once and cached.
 */
package item.popup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator

class PopupArrows(
    key: Any,
    root: View,
    @param:IdRes @field:IdRes private val nextIconId: Int,
    @param:IdRes @field:IdRes private val previousIconId: Int
) : BaseViewHolder(root) {
    /**
     * For a caller key of "7PopupArrows", this gives "HOME_FRAGMENT_ICONS_STATE_TAG7PopupArrows".
     */
    val key: String = "HOME_FRAGMENT_ICONS_STATE_TAG" + key.toString()
    var iconsMode: ArrowsVisibility = ArrowsVisibility.NO_ICONS
    /**
     * Looked up on first access and cached, including a null result, so a later lookup never
     * retries.
     */
    private val nextViewLazy: ImageView? by lazy { findView(nextIconId) }
    private val previousViewLazy: ImageView? by lazy { findView(previousIconId) }

    override fun onCreate2(savedInstanceState: Bundle?) {
        // A missing or absent bundle gives NO_ICONS. The restored mode is kept, but both icons
        // start hidden.
        iconsMode = (savedInstanceState?.getSerializable(this.key) as ArrowsVisibility?)
            ?: ArrowsVisibility.NO_ICONS
        nextView()?.visibility = View.GONE
        previousView()?.visibility = View.GONE
    }

    /**
     * Fades out only the arrows the mode lists; for example, ALL_ICONS fades both. The mode then
     * always ends as NO_ICONS.
     */
    fun clearIcons(animType: AnimationMode) {
        when (iconsMode) {
            ArrowsVisibility.NO_ICONS -> Unit
            ArrowsVisibility.PREVIOUS_ICON -> animatePreviousOut(animType)
            ArrowsVisibility.NEXT_ICON -> animateNextOut(animType)
            ArrowsVisibility.ALL_ICONS -> {
                animatePreviousOut(animType)
                animateNextOut(animType)
            }
        }
        iconsMode = ArrowsVisibility.NO_ICONS
    }

    fun nextView(): ImageView? = nextViewLazy

    fun previousView(): ImageView? = previousViewLazy

    fun animateNextOut(animationMode: AnimationMode) { nextView()?.let { animate(it, AnimationType.ALPHA_OUT, animationMode) } }
    fun animatePreviousOut(animationMode: AnimationMode) { previousView()?.let { animate(it, AnimationType.ALPHA_OUT, animationMode) } }
    fun animateNextIn(animationMode: AnimationMode) { nextView()?.let { animate(it, AnimationType.ALPHA_IN, animationMode) } }
    fun animatePreviousIn(animationMode: AnimationMode) { previousView()?.let { animate(it, AnimationType.ALPHA_IN, animationMode) } }

    /**
     * Each call builds a new `ViewAnimator` with the given type and the caller's mode.
     */
    private fun animate(view: ImageView, animationType: AnimationType, animationMode: AnimationMode) {
        val animationOut = ViewAnimator(view, animationType)
        animationOut.mode = animationMode
        animationOut.startWithOptionalDelay()
    }

    enum class ArrowsVisibility {
        NO_ICONS, PREVIOUS_ICON, NEXT_ICON, ALL_ICONS
    }

    interface ArrowsListener {
        fun onNext()
        fun onPrevious()
    }

    // For HomeFragment (the home pager's arrows).
    /** Puts both arrows [bottomMargin] pixels above the bottom of their parent. */
    fun setMargin(bottomMargin: Int) {
        // Arrows whose layout params have no margins are skipped. Assigning the params back makes
        // the view pick up the new margin.
        for (arrow in listOfNotNull(nextView(), previousView())) {
            val params = arrow.layoutParams as? android.view.ViewGroup.MarginLayoutParams ?: continue
            params.bottomMargin = bottomMargin
            arrow.layoutParams = params
        }
    }

    /** Saves which arrows show under [key], where [onCreate2] reads it back. */
    fun onSaveInstanceState(outState: Bundle) {
        // Writes the same entry as `ItemPopup.saveState`, under the same key.
        outState.putSerializable(key, iconsMode)
    }
}
