/*
 * Saves a selected point polygon as the white page's pending points. When updateEngine is set, it
 * also sends the polygon to the engine to select the page. In the tutorial, it moves the AR state
 * from white page step 1 to step 2.
 */
package app.capture.flow

import com.badlogic.gdx.math.Vector2
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.model.ArStateController
import app.text.util.Pair2 as DataPair
import engine.commands.CommandService as CommandBus
import app.editor.actions.WhitePageLoadCommand
import com.vendor.app.engine.core.format.polygon.PointsFormat
import app.capture.flow.Point3 as Point
import app.capture.flow.WhitePageController as ConfiguratorPresenter

class WhitePageSaveAction(
    val presenter: ConfiguratorPresenter,
    val colorPoints: Array<Point>,
    val updateEngine: Boolean
) : (ConfiguratorHost) -> Unit {
    override fun invoke(controller: ConfiguratorHost) {
        // Flip the points vertically into image coordinates
        val newPoints = colorPoints.map {
            // The flip is y' = height − y − 1, so on a 1000-pixel-high image y 0 becomes 999 and y
            // 999 becomes 0. The white page must exist here.
            Vector2(it.x, presenter.whitePage!!.image.height - it.y - 1)
        }

        // The pair keeps the given points first and the encoded, flipped polygon second.
        val selection = DataPair(colorPoints, PointsFormat.encode(newPoints, 0))
        if (updateEngine) {
            val polygon = selection.second
            val commandBus = CommandBus.instance
            // Only the polygon is sent, selecting the page; a null page keeps the current image.
            val command = WhitePageLoadCommand(commandBus.viewer)
            command.page = null
            command.pageName = polygon
            commandBus.execute(command)
        }
        // The pending points are set whether or not the engine was updated.
        presenter.pendingPoints = selection

        val arStateController = controller.arStateController
        // The step changes only when the tutorial is on and the AR state is exactly step 1; from
        // any other state it is left alone.
        if (AppController.configurator().isTutorialEnabled() &&
            arStateController.data().arState == ArStateController.ArState.WHITE_PAGE_EDITION_STEP1) {
            arStateController.setArState(ArStateController.ArState.WHITE_PAGE_EDITION_STEP2, false)
        }
    }
}
