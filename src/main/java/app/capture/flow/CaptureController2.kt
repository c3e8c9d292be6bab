/*
 * Turns capture editing actions into work posted to the host. Both methods queue a lambda and
 * return true at once; the lambda then changes the 3D mode, the capture being edited or the temp
 * file.
 */
package app.capture.flow

import app.listeners.ActionListener
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * Handles the capture editing actions and holds the capture being edited.
 */
class CaptureController2 : CaptureSessionBase() {

    fun resetCapture(): Boolean {
        post { host -> resetState(host) }
        return true
    }

    fun handleAction(action: ActionListener.Action): Boolean {
        post { host ->
            when (action) {
                ActionListener.Action.ERASER -> {
                    host.setMode3d(Mode3d.ERASER)
                    val capture = host.projectController.currentState
                            .project
                            .environment()
                            .currentBaseCapture()
                    if (capture != null) {
                        clearPendingCapture()
                        // The edit works on a copy of the base capture, set only after
                        // clearPendingCapture. The eraser handler is queued only when a base
                        // capture exists, yet the mode switches to ERASER either way.
                        editingCapture = capture.copy()
                        post(EraserModeHandler2(this))
                    }
                }
                ActionListener.Action.APPLY_CAPTURE -> post(NativeCaptureProcessor(this))
                ActionListener.Action.VIEW_CAPTURE -> {
                    post(CaptureModeSync(this))
                    clearPendingCapture()
                    syncWithHost(host)
                }
                // Cancel marks the session cancelled, deletes the temp file and forgets it, and
                // only then syncs with the host.
                ActionListener.Action.CANCEL_CAPTURE -> {
                    cancelled = true
                    tempFile?.delete()
                    tempFile = null
                    syncWithHost(host)
                }
                ActionListener.Action.RESET_CAPTURE -> resetState(host)
                else -> {
                }
            }
        }
        return true
    }
}
