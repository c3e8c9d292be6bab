package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.editor.actions.GetEditorResultCommand
import command.Command
import command.MaskSaver
import command.ModelFileLoader

object CaptureStopAction : Function1<ConfiguratorHost, Unit> {
    /**
     * Requests the editor result, but only while no dialog is open and MaskSaver is ready.
     */
    override fun invoke(host: ConfiguratorHost) {
        if (!host.dialogs.isDialogOpen && MaskSaver.isReady()) {
            // This runs only after the isDialogOpen check returned false.
            host.dialogs.closeDialog()
            val loader = ModelFileLoader.instance
            val command: Command = GetEditorResultCommand(loader.context)
            command.onSuccess = null
            command.errorCallback = null
            loader.execute(command)
        }
    }
}
