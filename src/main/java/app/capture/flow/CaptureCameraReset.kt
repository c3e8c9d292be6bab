/*
 * Resets the first user capture to its original camera. If the engine is ready and the current 3D
 * mode displays captures, it also sends that camera's pose to the viewer through
 * ApplyCaptureCommand and logs any failure silently.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.editor.actions.ApplyCaptureCommand
import camera.CapturePose
import com.badlogic.gdx.math.Vector3
import command.MaskSaver
import engine.commands.CommandService

object CaptureCameraReset : Function1<ConfiguratorHost, Unit> {
    override fun invoke(host: ConfiguratorHost) {
        val captures = host.projectState.currentState.project.environment().userCaptures()
        val first = captures.first()
        // When first() gives null, nothing is reset or sent.
        if (first != null) {
            first.resetToOriginalCamera()
            if (MaskSaver.isReady() && host.projectState.mode3d.displayCapture()) {
                val pose = CapturePose()
                val position = first.cameraPosition
                // Each vector is rebuilt from its components, so the pose holds its own Vector3
                // objects rather than the capture's.
                pose.position = Vector3(position.x, position.y, position.z)
                val direction = first.cameraDirection
                pose.direction = Vector3(direction.x, direction.y, direction.z)
                val up = first.cameraUp
                pose.up = Vector3(up.x, up.y, up.z)
                pose.fov = first.fov

                val loader = CommandService.instance
                val command = ApplyCaptureCommand(loader.viewer)
                command.capture = pose
                command.onSuccess = null
                // A throwable that is not an Exception is wrapped in RuntimeException to match the
                // logger's Exception parameter.
                command.errorHandler = { error -> SilentErrorLogger.onError(error as? Exception ?: RuntimeException(error)) }
                loader.execute(command)
            }
        }
    }
}
