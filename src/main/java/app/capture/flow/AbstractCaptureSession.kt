package app.capture.flow

import app.chooser.controller.ControllerHolder
import app.listeners.ActionListener

/**
 * Common base type for capture sessions holding a controller.
 */
abstract class AbstractCaptureSession : ControllerHolder() {
    // For WhitePageController.kt.
    /** Handles a configurator action while this session runs; true when the action is consumed. */
    open fun handleAction(action: ActionListener.Action?): Boolean = false
}
