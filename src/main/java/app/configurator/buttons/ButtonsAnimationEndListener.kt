/*
 * When an animator finishes, asks the owning ToolbarButtons to show the container's buttons for
 * the stored 3D mode, then runs the supplied callback.
 */
package app.configurator.buttons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class ButtonsAnimationEndListener(private val owner: ToolbarButtons, private val buttonContainer: TalrerelButtonContainer, private val mode3d: Mode3d, private val onAnimationEnd: () -> Any?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.showButtons(buttonContainer, mode3d)
        this.onAnimationEnd.invoke()
    }
}
