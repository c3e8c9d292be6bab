/*
 * Routes line editor actions either to the host or to the engine. Beginning queues LineEditorEntry
 * on the session, while clear and validate each build an engine command and run it through
 * CommandService, but only when MaskSaver reports ready. LineEditorEntry checks the current base
 * capture before the host switches to LINE_EDITOR mode.
 */
package app.capture.flow

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.crash.report.CrashReporter
import app.editor.actions.LineEditorClearCommand
import app.editor.actions.LineEditorValidateCommand
import app.listeners.ActionListener
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import command.Command
import command.MaskSaver
import engine.commands.CommandService

/**
 * Handles the line editor actions.
 */
class CaptureActionHandler : AbstractCaptureSession() {

    /**
     * Always returns true, whatever the action; any action other than the three line editor ones
     * is ignored.
     */
    fun dispatchAction(action: ActionListener.Action): Boolean {
        when (action) {
            ActionListener.Action.LINE_EDITOR_BEGIN -> post(LineEditorEntry)
            // If MaskSaver is not ready, the clear request is dropped rather than deferred.
            ActionListener.Action.LINE_EDITOR_CLEAR -> if (MaskSaver.isReady()) {
                val loader = CommandService.instance
                val command: Command = LineEditorClearCommand(loader.viewer)
                command.onSuccess = null
                command.errorHandler = null
                loader.execute(command)
            }
            ActionListener.Action.LINE_EDITOR_VALIDATE_RESULT -> showNotice()
            else -> {
            }
        }
        return true
    }

    fun showNotice() {
        if (MaskSaver.isReady()) {
            val loader = CommandService.instance
            val command: Command = LineEditorValidateCommand(loader.viewer)
            command.onSuccess = null
            command.errorHandler = null
            loader.execute(command)
        }
    }

    object LineEditorEntry : Function1<ConfiguratorHost, Unit> {
        override fun invoke(host: ConfiguratorHost) {
            val capture = host.projectState.currentState
                    .project
                    .environment()
                    .currentBaseCapture()
            if (capture != null) {
                if (capture.photoToDisplay() != null) {
                    host.setMode(Mode3d.LINE_EDITOR)
                } else {
                    // A capture with no photo to display leaves the mode unchanged and is reported
                    // silently; with no base capture at all, nothing happens.
                    CrashReporter.ReportConfig(
                                    CrashReporter.ReportType.SILENT,
                                    NullPointerException("Capture photo is null")
                            ).report()
                }
            }
        }
    }
}
