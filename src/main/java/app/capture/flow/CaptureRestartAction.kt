/*
 * Restarts the engine's capture with RestartCaptureCommand when the host has no open dialog and
 * MaskSaver is ready.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.editor.actions.RestartCaptureCommand
import command.Command
import command.MaskSaver
import engine.commands.CommandService

object CaptureRestartAction : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        if (!host.dialogs.hasOpenDialogs() && MaskSaver.isReady()) {
            host.dialogs.dismissAll()
            val loader = CommandService.instance
            val command: Command = RestartCaptureCommand(loader.viewer)
            // With both callbacks null, the command's outcome is not observed here.
            command.onSuccess = null
            command.errorHandler = null
            loader.execute(command)
        }
    }
}
