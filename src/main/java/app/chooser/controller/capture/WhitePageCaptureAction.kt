/*
 * Switches the host to the white page editor and, for a capture with a photo, asks the engine to
 * load that photo as the page.
 */
package app.chooser.controller.capture

import app.chooser.controller.ConfiguratorHost
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import command.MaskSaver
import app.editor.actions.WhitePageLoadCommand
import engine.commands.CommandService

/**
 * Applies a chosen white page capture: the configurator opens the white page editor and the
 * engine loads the capture's page photo.
 */
class WhitePageCaptureAction(private val capture: WhitePageCapture) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        host.setMode(Mode3d.WHITEPAGE_EDITOR)
        // Without a photo to display, only the mode changes.
        val photo = capture.photoToDisplay() ?: return
        // When MaskSaver is disabled, the photo is not loaded either.
        if (MaskSaver.isEnabled()) {
            CommandService.instance.execute(
                WhitePageLoadCommand(CommandService.instance.viewer).apply {
                    // The page name is the file name without its directory, and the photo is
                    // decoded into a pixmap now, before the command is executed.
                    this.pageName = java.io.File(photo).name
                    this.page = Pixmap(FileHandle(java.io.File(photo)))
                    this.onSuccess = null
                    this.errorHandler = null
                },
            )
        }
    }
}
