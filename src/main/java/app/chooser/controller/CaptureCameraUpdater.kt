/*
 * Takes a view capture result and copies its camera position, direction and up vector onto the
 * first user capture of the current project's environment. It then saves that capture in
 * VERTICALITY mode and invalidates the PROJECTS refresh target. Afterwards it may load the
 * capture's mask image into a Pixmap and apply it, and mask failures are reported silently through
 * SilentErrorCallback.
 */
package app.chooser.controller

import app.analytics2.AppController
import app.analytics2.refresh.RefreshTarget
import app.capture.ViewCapture as UpResults
import app.configuration.accessory.lines.LinesSaveService.SavingMode as SaveKind
import app.core.util.geometry.GravityOrientation
import app.data.db.DataLayer
import command.MaskSaver
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import io.reactivex.rxjava3.functions.Consumer

class CaptureCameraUpdater(
    val owner: ReloadRunnable,
) : Consumer<Any> {
    override fun accept(input: Any) {
        // The cast throws ClassCastException if the input is not a ViewCapture.
        val upResults = input as UpResults
        val capture = owner.owner.projectState.currentState.project.environment().userCaptures().first()
        // the mask is saved unless the capture's 3D mode is enabled on the screen
        val saveMask = capture?.let {

            it.cameraPosition = GravityOrientation(
                upResults.position.x,
                upResults.position.y,
                upResults.position.z
            )
            it.cameraDirection = GravityOrientation(
                upResults.direction.x,
                upResults.direction.y,
                upResults.direction.z
            )
            it.cameraUp = GravityOrientation(upResults.up.x, upResults.up.y, upResults.up.z)

            // The capture is saved before PROJECTS is invalidated, so the refresh is requested
            // after the write has been issued.
            DataLayer.instance!!.environments().saveCapture(
                it,
                SaveKind.VERTICALITY
            )
            AppController.getAppImplementation().invalidate(RefreshTarget.PROJECTS)
            // This value is the result of the let block and is true when the screen's 3D mode
            // differs from the capture's associated mode. If capture is null, the elvis gives
            // true, but the null check below still skips the mask.
            owner.owner.projectState.mode3d != it.associated3dMode()
        } ?: true

        // The mask is applied only when the mode check holds, a capture exists and its mask
        // reports isValid.
        if (saveMask && capture != null && capture.mask().isValid()) {
            MaskSaver.applyMask(
                null, SilentErrorCallback(this),
                Pixmap(FileHandle(capture.mask().maskAsImage))
            )
        }
    }
}
