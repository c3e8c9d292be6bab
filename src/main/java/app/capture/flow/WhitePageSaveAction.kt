package app.capture.flow

import com.badlogic.gdx.math.Vector2
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.model.ArStateController
import com.vendor.app.core.util.DataPair
import com.vendor.app.engine.core.commands.CommandBus
import app.editor.actions.WhitePageLoadCommand
import com.vendor.app.engine.core.format.polygon.PointsFormat
import com.vendor.imaging.geometry.Point

/**
 * Saves the user's colour points on the presenter and, when asked, sends them to the engine as a
 * polygon.
 */
class WhitePageSaveAction(
    val presenter: ConfiguratorPresenter,
    val colorPoints: Array<Point>,
    val updateEngine: Boolean
) : (ConfiguratorHost) -> Unit {
    override fun invoke(controller: ConfiguratorHost) {
        // Flip the points vertically into image coordinates
        val newPoints = colorPoints.map {
            // Flips y into image rows: with height 100, y 0 becomes 99 and y 99 becomes 0; throws
            // if the white page is missing.
            Vector2(it.x, presenter.whitePage!!.image.height - it.y - 1)
        }

        // The first value keeps the original points; the second holds the flipped points encoded.
        val selection = DataPair(colorPoints, PointsFormat.encode(newPoints, 0))
        if (updateEngine) {
            val polygon = selection.second
            val commandBus = CommandBus.instance
            // Only the polygon is sent; pixmap, bitmap and mask are set to null.
            val command = WhitePageLoadCommand(commandBus.context)
            command.pixmap = null
            command.polygon = polygon
            command.bitmap = null
            command.mask = null
            commandBus.post(command)
        }
        presenter.colorPoints = selection

        val arStateController = controller.arStateController
        // With the tutorial on, saving points moves the first white page step to the second.
        if (AppController.configurator().isTutorialEnabled() &&
            arStateController.current().state == ArStateController.ArState.WHITE_PAGE_EDITION_STEP1) {
            arStateController.moveTo(ArStateController.ArState.WHITE_PAGE_EDITION_STEP2, false)
        }
    }
}
