/*
 * Reactivates the captures when the 3D view appears and sets the capture controller's draft from
 * the current project.
 */
package app.chooser.controller.capture

import app.capture.flow.ConfiguratorCapturesImpl
import app.chooser.controller.ConfiguratorHost

/**
 * Run once the 3D view is displayed: the captures take results again and their buttons follow
 * the current capture state; in the white page modes the white page controller works on the
 * project's draft, which the camera's photo goes into.
 */
class CaptureViewLambda(private val captures: ConfiguratorCapturesImpl) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        // inactive is cleared first, so the refresh below sees the captures as active again.
        captures.inactive = false
        // The draft, set next, is the environment's white page draft when the mode displays white
        // page drafts, and null otherwise.
        captures.refreshCaptureButtons()
        // As ArModeSwitch's draft sync (WhitePageDraftSync, out with the white page editor) sets it.
        captures.captureControllerImpl.draft = host.projectState.currentState.project.environment().whitePageDraft()
            .takeIf { host.projectState.mode3d.displayWhitepageDrafts() }
    }
}
