/*
 * Starts a capture when no dialog is open and no capture is in progress. It moves the state to
 * WAITING_FOR_RESULT, opens the capture dialog and runs CapturePoseCommand, whose success runs
 * GetEditorResultCommand. The first item from the engine's editor result stream goes to ArPhoto.
 * An error from either the stream or the pose command puts the state back to NO_CURRENT_CAPTURE
 * and reports it through CaptureErrorHandler.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.capture.flow.CaptureController as ConfiguratorCaptures
import app.configurator.model.DialogManager
import app.editor.actions.CapturePoseCommand
import app.editor.actions.GetEditorResultCommand
import app.utils.RxUtils
import command.Command
import engine.commands.CommandService

class CaptureRequestAction(
        val state: ConfiguratorCapturesImpl
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        if (!host.dialogs.hasOpenDialogs()) {
            if (state.captureState === ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE) {
                // The state changes before the command runs, so a second request made while
                // waiting skips the capture but still refreshes the buttons.
                state.captureState = ConfiguratorCaptures.CaptureState.WAITING_FOR_RESULT
                host.dialogs.open(DialogManager.DialogType.CAPTURE, null)
                val errorHandler = CaptureErrorHandler(host)
                val loader = CommandService.instance
                val command: Command = CapturePoseCommand(loader.viewer)
                // The pose kept, the engine hands it out (GetEditorResultCommand) to the AR photo.
                RxUtils.toRxObservable(CommandService.upEditorResult()).take(1)
                    .subscribe(ArPhoto(loader.viewer)) {
                        state.captureState = ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE
                        errorHandler.onError(it as? Exception ?: Exception(it))
                    }
                command.onSuccess = { loader.execute(GetEditorResultCommand(loader.viewer)) }
                command.errorHandler = {
                    state.captureState = ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE
                    errorHandler.onError(it as? Exception ?: Exception(it))
                }
                loader.execute(command)
            }
            state.refreshCaptureButtons()
        }
    }
}
