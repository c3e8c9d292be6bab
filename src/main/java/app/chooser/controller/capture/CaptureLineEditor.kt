/*
 * Drives the capture's polyline editing as a small state machine fed by editor actions. onAction
 * issues clear and validate commands to the engine. The validated polyline comes back through the
 * LineEditor listener that collectResults installs, which stores the points and moves the state to
 * VALIDATED. Both collect functions suspend until they are cancelled: the first owns the listener,
 * and the second relays each state change to the host.
 */
package app.chooser.controller.capture

import app.analytics2.AppController
import app.editor.actions.LineEditorClearCommand
import app.editor.actions.LineEditorValidateCommand
import app.listeners.ActionListener
import app.suite.shared.core.base.config.Configurator
import app.ui.lineeditor.LineEditor
import app.ui.lineeditor.PolylineChange
import com.badlogic.gdx.math.Vector2
import engine.commands.CommandService
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The line editor of the photo capture (LINE_EDITOR mode): turns the editor buttons into engine
 * commands, keeps the polyline the engine validated, and keeps the host's buttons in step with
 * where the edit stands.
 */
class CaptureLineEditor {

    /**
     * The state is IDLE before an edit or after reset, EDITING after begin or clear, and VALIDATED
     * once the engine returns a polyline.
     */
    enum class State { IDLE, EDITING, VALIDATED }

    /** Where the edit stands; the host's buttons follow it while [collectState] runs. */
    val state = MutableStateFlow(State.IDLE)

    /** The points of the last polyline the engine validated; empty before any. */
    var lines: List<Vector2> = emptyList()
        private set

    fun onAction(action: ActionListener.Action) {
        when (action) {
            ActionListener.Action.LINE_EDITOR_BEGIN -> state.value = State.EDITING
            ActionListener.Action.LINE_EDITOR_CLEAR -> {
                execute(LineEditorClearCommand(CommandService.instance.viewer))
                // Clearing keeps the edit open, and lines keeps the last validated points until a
                // new polyline arrives or reset runs.
                state.value = State.EDITING
            }
            // The polyline comes back through the listener that collectResults installs.
            ActionListener.Action.LINE_EDITOR_VALIDATE_RESULT ->
                execute(LineEditorValidateCommand(CommandService.instance.viewer))
            else -> {
            }
        }
    }

    /** Drops the pending points and the result, as when the mode is left unsaved. */
    fun reset() {
        CommandService.instance?.let { execute(LineEditorClearCommand(it.viewer)) }
        lines = emptyList()
        state.value = State.IDLE
    }

    /**
     * Takes the polylines the engine validates until cancelled (when the mode is left); the
     * listener is removed then.
     */
    suspend fun collectResults(app: Configurator) {
        // Without a 3D view there is nothing to collect.
        val editor = (CommandService.instance ?: return).viewer.flooringConfig
        // Each point is copied into a new Vector2, so lines does not share the change's vectors.
        val listener = LineEditor.Listener { change: PolylineChange ->
            lines = change.points.map { Vector2(it) }
            state.value = State.VALIDATED
        }
        editor.listener = listener
        try {
            awaitCancellation()
        } finally {
            // Only this call's own listener is removed, so a listener installed meanwhile by
            // another caller is left alone.
            if (editor.listener === listener) {
                editor.listener = null
            }
        }
    }

    /** Tells the host the actions changed, on the UI thread, each time the edit moves on. */
    suspend fun collectState(app: Configurator) {
        // A StateFlow gives its current value first and skips equal values, so the host is told
        // once at the start and once per change; this call never returns on its own.
        state.collect {
            app.uiScheduler().scheduleDirect { AppController.getInterfaceStore().onActionsChanged() }
        }
    }

    private fun execute(command: command.Command) {
        // No callbacks are set, because the validated result arrives only through the editor
        // listener.
        command.onSuccess = null
        command.errorHandler = null
        CommandService.instance.execute(command)
    }
}
