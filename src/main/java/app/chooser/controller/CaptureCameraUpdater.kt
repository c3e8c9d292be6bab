package app.chooser.controller

import app.chooser.navigation.NavigationSection
import app.common.geometry.GravityOrientation
import app.data.db.DataLayer
import app.data.service.SaveKind
import app.platform.gravity.UpResults
import command.MaskSaver
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import io.reactivex.rxjava3.functions.Consumer

/**
 * Stores the gravity results as the first user capture's camera pose, saves that capture, then
 * returns to the projects section.
 */
class CaptureCameraUpdater(
    val owner: ReloadRunnable,
) : Consumer<Any> {
    override fun accept(input: Any) {
        val upResults = input as UpResults
        // When there is no capture, saveMask becomes true, but the capture != null check below
        // still skips the mask save.
        val capture = owner.screen.state.session.project.environment().userCaptures().first()
        // the mask is saved unless the capture's 3D mode is enabled on the screen
        val saveMask = capture?.let {

            it.cameraPosition = GravityOrientation(
                upResults.position.x.toDouble(),
                upResults.position.y.toDouble(),
                upResults.position.z.toDouble()
            )
            it.cameraDirection = GravityOrientation(
                upResults.direction.x.toDouble(),
                upResults.direction.y.toDouble(),
                upResults.direction.z.toDouble()
            )
            it.cameraUp = GravityOrientation(upResults.up.x.toDouble(), upResults.up.y.toDouble(), upResults.up.z.toDouble())

            // The pose fields are set before saving so that the VERTICALITY save includes them.
            DataLayer.instance!!.captureService().save(
                it,
                SaveKind.VERTICALITY
            )
            owner.controller.navigate(NavigationSection.PROJECTS)
            !owner.screen.isModeEnabled(it.associated3dMode())
        } ?: true

        // The mask is saved only when it is valid and the capture's 3D mode is off on the screen.
        if (saveMask && capture != null && capture.mask().isValid()) {
            MaskSaver.save(
                null, SilentErrorCallback(this),
                Pixmap(FileHandle(capture.mask().maskAsImage))
            )
        }
    }
}
