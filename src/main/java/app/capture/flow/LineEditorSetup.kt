/*
 * Loads the current base capture's photo and its lines into the engine's line editor. It does this
 * only when the host is in LINE_EDITOR mode and MaskSaver is ready.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.editor.actions.LineEditorLoadCommand
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import command.MaskSaver
import engine.commands.CommandService
import java.io.File

object LineEditorSetup : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        val controller = host.projectState
        if (controller.mode3d == Mode3d.LINE_EDITOR) {
            val capture = controller.currentState
                    .project
                    .environment()
                    .currentBaseCapture()
            if (MaskSaver.isReady()) {
                val path = capture?.photoToDisplay()
                val file = if (path != null) File(path) else null
                // A missing capture or a null photo path leaves file null, and then nothing is
                // sent.
                if (file != null) {
                    // The photo is decoded into a Pixmap here, before the command is built.
                    val image = Pixmap(FileHandle(file))
                    // This !! cannot fail, since a non-null file implies the capture was non-null.
                    val name = capture!!.lines()
                    val loader = CommandService.instance
                    val command = LineEditorLoadCommand(loader.viewer)
                    command.image = image
                    command.name = name
                    command.onSuccess = null
                    command.errorHandler = null
                    loader.execute(command)
                }
            }
        }
    }
}
