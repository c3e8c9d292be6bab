/*
 * Runs when a 3D mode is entered. In the white page editor it builds a new white page sized from
 * the render size; in any other mode it disposes the white page. It then syncs the session's draft
 * in editing mode and updates the sensors unpaused.
 */
package app.capture.flow

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import com.vendor.imaging.whitepage.editor.WhitePage
import app.capture.flow.WhitePageController as ConfiguratorPresenter

class EditorModeEnter(
    val controller: ConfiguratorPresenter
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(controller: ConfiguratorHost) {
        val mode3d = controller.projectState.mode3d
        // White page actions
        if (mode3d == Mode3d.WHITEPAGE_EDITOR) {
            // A new page is made on each entry into the editor and is set before the draft sync
            // below, which reads controller.whitePage in this mode.
            this.controller.whitePage = WhitePage.create()
            val sceneSize = AppController.getAppImplementation().renderSize()
            this.controller
                .whitePage!!
                .resize(
                    sceneSize.y,
                    sceneSize.x
                )
        } else {
            // Any mode other than the white page editor drops the white page.
            this.controller.dispose2()
        }

        // Import draft
        val session = controller.projectState.currentState
        // In the editor the draft's photo is loaded into the new white page and the engine.
        this.controller.withHost(
            WhitePageDraftSync(
                this.controller,
                session,
                isEditing = true
            )
        )

        // pauseState is false here; EditorModeRefresh passes true.
        this.controller.updateSensors(mode3d, pauseState = false)
    }
}
