/*
 * Fades the target view group out and clears any Glide load or image on the anchor view, using the
 * anchor's context for Glide.
 */
package app.visualization.ar

import android.view.View
import android.view.ViewGroup
import app.support.AnimationType
import app.support.ViewAnimator
import com.bumptech.glide.Glide

class HideLoadingRunnable(
    val target: ViewGroup,
    val anchor: View
) : Runnable {
    override fun run() {
        ViewAnimator(target, AnimationType.ALPHA_OUT, null).start()
        Glide.with(anchor.context).clear(anchor)
    }
}
