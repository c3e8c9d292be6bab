package app.ui.button.animation

import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

/**
 * Cleans container state if the given entry is still the active one.
 */
class ContainerStateReset(
    private val container: TalrerelButtonContainer,
    private val state: TalrerelButtonContainer.Entry
) : () -> Unit {

    override fun invoke() {
        // Skips the reset if a newer entry has since become active, so a late callback cannot wipe
        // its state.
        if (container.activeEntry == state) {
            container.layoutState.reset()
            container.activeEntry = null
            container.onEnd = null
            container.pendingAnimator = null
        }
    }
}
