/*
 * Builds and starts one 200 ms animation that moves the toolbar buttons on all four sides of the
 * container, then refreshes each menu button. It reads the current 3D mode once from the
 * visualization store. It passes that mode and the animate flag to the owner's left, right and
 * bottom builders, while the top builder takes no arguments. The owner's addAnimators gathers
 * every side's animators into one list, and all of them play together.
 */
package app.configurator.buttons

import android.animation.Animator
import android.animation.AnimatorSet
import app.analytics2.AppController
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class ButtonsAnimator(private val owner: ToolbarButtons, private val buttonContainer: TalrerelButtonContainer, private val animate: Boolean, private val callbacks: Array<ToolbarButtons.MenuButton>) : () -> Unit {
    override fun invoke() {
        val animatorSet = AnimatorSet()
        val animators = ArrayList<Animator>()
        val mode3d: Mode3d = AppController.interfaceStore.visualization().mode3d
        val leftButton = buttonContainer.getLayout(TalrerelButtonLayout.Position.LEFT)
        val rightButton = buttonContainer.getLayout(TalrerelButtonLayout.Position.RIGHT)
        val topButton = buttonContainer.getLayout(TalrerelButtonLayout.Position.TOP)
        val bottomButton = buttonContainer.getLayout(TalrerelButtonLayout.Position.BOTTOM)
        owner.addAnimators(animators, leftButton, owner.leftButtons(leftButton, mode3d, animate))
        owner.addAnimators(animators, rightButton, owner.rightButtons(rightButton, mode3d, animate))
        owner.addAnimators(animators, topButton, owner.topButtons())
        owner.addAnimators(animators, bottomButton, owner.bottomButtons(bottomButton, mode3d, animate))
        animatorSet.duration = 200L
        animatorSet.playTogether(animators)
        animatorSet.start()
        // Runs right after start() returns, so menu buttons update while the animation is still
        // playing, not when it ends.
        for (menuButton in callbacks) {
            menuButton.update()
        }
    }
}
