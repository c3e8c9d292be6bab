/*
 * Fades one view in or out and keeps a flag for whether it should be shown. The public methods set
 * the flag first and schedule or start an animation only when the flag actually flips. animate
 * picks fade-in or fade-out from the flag at the time it runs, not from its caller. show and
 * showWhenAdapterEmpty post a task to the view, hideDelayed waits 150 ms, and hide animates at
 * once.
 */
package app.showcase

import android.view.View
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.ui.recycler.ItemAdapter

class FadeAnimationHelper(private val view: View) {

    private var isVisible = false

    fun hideDelayed() {
        val wasVisible = isVisible
        isVisible = false

        if (wasVisible) {
            // The delayed call reads the flag when it fires, so a show in between turns it into a
            // fade-in.
            view.postDelayed({ animate(true) }, 150)
        }
    }

    fun show(animate: Boolean = true) {
        val isAlreadyHidden = !isVisible
        isVisible = true

        if (isAlreadyHidden) {
            view.post(OverlayVisibilityTask(this, animate))
        }
    }

    /**
     * Only works with ItemAdapter.
     */
    fun showWhenAdapterEmpty(adapter: ItemAdapter<*>, animate: Boolean = true) {
        if (adapter.dataCount() == 0) {
            val isAlreadyHidden = !isVisible
            isVisible = true

            if (isAlreadyHidden)
                view.post(AdapterOverlayVisibilityTask(this, animate))
        }
    }

    fun animate(animate: Boolean) {
        val type = if (isVisible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT

        ViewAnimator(view, type).run {
            animMode = if (animate) {
                AnimationMode.ANIMATE
            } else {
                AnimationMode.INSTANT
            }
            startWithOptionalDelay()
        }
    }

    // For CatalogCategoryGridFragment.
    /** The view this helper fades in and out. */
    val target: View get() = view

    // For ItemsUpdateRunnable.
    /** Hides at once with the fade-out; does nothing if already hidden. */
    fun hide(animate: Boolean = true) {
        if (isVisible) {
            isVisible = false
            animate(animate)
        }
    }
}
