/*
 * Asks the engine for the editor result with GetEditorResultCommand when the host has no open
 * dialog and MaskSaver is ready.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.editor.actions.GetEditorResultCommand
import command.Command
import command.MaskSaver
import engine.commands.CommandService

object CaptureStopAction : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        if (!host.dialogs.hasOpenDialogs() && MaskSaver.isReady()) {
            host.dialogs.dismissAll()
            val loader = CommandService.instance
            val command: Command = GetEditorResultCommand(loader.viewer)
            // With both callbacks null, neither success nor failure is handled here.
            command.onSuccess = null
            command.errorHandler = null
            loader.execute(command)
        }
    }
}
