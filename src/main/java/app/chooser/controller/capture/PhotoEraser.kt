/*
 * Tracks the eraser edit's state as actions arrive and owns the temporary erased photo on disk.
 * Beginning an edit copies the project's current base capture, resetting asks for the original
 * photo and deletes the temporary one, and cancelling ends everything through resetView.
 * collectState relays each state change to the host on the UI thread until its coroutine is
 * cancelled.
 */
package app.chooser.controller.capture

import app.analytics2.AppController
import app.listeners.ActionListener
import app.suite.shared.core.base.config.Configurator
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File

/**
 * The eraser of the photo capture: the user wipes parts of the photo (mask editor) on a copy of
 * the capture shown; the host saves [tempFile], [resetCapture] and [capture] with its state so an
 * edit survives a restart.
 */
class PhotoEraser {

    /**
     * The state is IDLE outside an edit, and every action except cancel leaves it in EDITING.
     */
    enum class State { IDLE, EDITING }

    /** Where the edit stands; the host's buttons follow it while [collectState] runs. */
    val state = MutableStateFlow(State.IDLE)

    /** The photo with the erased parts, before it is applied; null when none was made. */
    var tempFile: File? = null

    /** Set when the user asked for the original photo back instead of the erased one. */
    var resetCapture = false

    /** Copy of the capture being erased; null outside an edit. */
    var capture: BaseCapture? = null

    fun onAction(action: ActionListener.Action) {
        when (action) {
            // capture is null when the project has no current base capture.
            ActionListener.Action.ERASER_FIX_BEGIN -> {
                // Edits a copy, so the project's capture stays as it is until the edit is applied.
                capture = AppController.getInterfaceStore().getProjectStoreState().currentState
                    .project.environment().currentBaseCapture()?.copy()
                resetCapture = false
                state.value = State.EDITING
            }
            ActionListener.Action.ERASER_FIX_RESET -> {
                resetCapture = true
                // The erased photo no longer applies once the original is asked for, so its file
                // is deleted.
                dropTempFile()
                state.value = State.EDITING
            }
            ActionListener.Action.ERASER_FIX_CANCEL -> resetView()
            ActionListener.Action.ERASER_FIX_APPLY, ActionListener.Action.ERASER_FIX_VALIDATE -> {
                // Apply and validate only make sure an edit is open, and they leave the temporary
                // file and the copy as they are.
                if (state.value == State.IDLE) {
                    state.value = State.EDITING
                }
            }
            else -> {
            }
        }
    }

    /** Ends the edit without applying it: the temporary photo is deleted and the copy dropped. */
    fun resetView() {
        dropTempFile()
        capture = null
        resetCapture = false
        state.value = State.IDLE
    }

    /** Tells the host the actions changed, on the UI thread, each time the edit moves on. */
    suspend fun collectState(app: Configurator) {
        state.collect {
            app.uiScheduler().scheduleDirect { AppController.getInterfaceStore().onActionsChanged() }
        }
    }

    private fun dropTempFile() {
        // The result of delete is ignored, and the field is cleared even if the file stays on
        // disk.
        tempFile?.delete()
        tempFile = null
    }
}
