/*
 * Starts a photo for a capture by moving the captures into WAITING_FOR_RESULT and forwarding
 * WHITEPAGE_TAKE_PHOTO to the host.
 */
package app.chooser.controller.capture

import app.capture.flow.CaptureController
import app.capture.flow.ConfiguratorCapturesImpl
import app.chooser.controller.ConfiguratorHost
import app.listeners.ActionListener

/**
 * Takes a user capture's photo: the captures wait for its result (their buttons go disabled
 * meanwhile) and the camera screen, an action listener, is asked for the picture.
 */
class TakePhotoAction(private val captures: ConfiguratorCapturesImpl) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        // One photo at a time: a request while a result is awaited is dropped.
        if (captures.captureState != CaptureController.CaptureState.NO_CURRENT_CAPTURE) {
            return
        }
        // The state is set before the request goes out, so a second tap arriving meanwhile is
        // refused by the check above.
        captures.captureState = CaptureController.CaptureState.WAITING_FOR_RESULT
        captures.refreshCaptureButtons()
        // Not handled by the host itself, so it reaches the action listeners (the camera screen).
        host.onAction(ActionListener.Action.WHITEPAGE_TAKE_PHOTO)
    }
}
