/*
 * Checks where the scene context places a furniture in the started 3D view. Each furniture is
 * built from a one-triangle I3DB file whose bounds run from the origin to the given size. It is
 * created with LoadModelCommand, can be marked as a room, and is given to the engine's visibility
 * update as a load does. The scene context then finds a free spot, pushes a furniture out of
 * another, or moves it back inside a room.
 */
package app.quadenix.room.layout

import app.editor.actions.LoadModelCommand
import app.engine.start.ViewerFixture
import app.flooring.poi.Furniture2
import app.poi.controller.UiSettings
import app.ui.picking.errors.NoFreeSpaceException
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import engine.collections.InnerArray
import engine.commands.CommandService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File

/** Where [RoomController] places a furniture among the others of the scene and in a room. */
@RunWith(RobolectricTestRunner::class)
class RoomControllerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Set in start, after ViewerFixture.start has opened the viewer.
     */
    private lateinit var engine: ViewerEngine

    @Before
    fun start() {
        ViewerFixture.start()
        // The viewer is read from CommandService only after start, because it exists only once the
        // view has opened.
        engine = CommandService.instance.viewer
    }

    /** An I3DB model of one triangle spanning the size from the origin. */
    private fun box(size: Vector3): ByteArray = ByteArrayOutputStream().also { bytes ->
        DataOutputStream(bytes).apply {
            writeInt(1); writeUTF("box"); writeInt(100)                   // string table, version
            writeInt(1); writeInt(1); writeUTF("oak"); writeInt(0)         // one material
            writeInt(1); writeInt(1); writeInt(1)                          // one buffer of positions
            // The triangle's corners are (0, 0, 0), (x, 0, 0) and (0, y, z), so its bounding box
            // spans the origin to the size. The default size gives 600 by 800 by 400.
            writeInt(9); floatArrayOf(0f, 0f, 0f, size.x, 0f, 0f, 0f, size.y, size.z).forEach { writeFloat(it) }
            writeInt(3); writeShort(0); writeShort(1); writeShort(2)
            writeInt(1); writeUTF("box"); writeInt(4); writeInt(0); writeInt(0); writeInt(0); writeInt(0)
            writeByte(1); writeUTF("root"); writeInt(1); writeUTF("oak"); writeUTF("box"); writeByte(0)
            floatArrayOf(0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 1f, 1f).forEach { writeFloat(it) }
            writeByte(0)
        }
    }.toByteArray()

    /** A furniture made by the model loader and added to the scene as its load does. */
    private fun furniture(id: Long, size: Vector3 = Vector3(600f, 800f, 400f), room: Boolean = false): Furniture2 {
        // One file per id. TemporaryFolder.newFile throws if the name already exists, so ids must
        // not repeat within a test.
        val file = folder.newFile("$id.i3db").apply { writeBytes(box(size)) }
        val model = Model3D<File>().apply {
            modelFile = file; parent = id; this.id = id; label = "box"; path = file.path
            labelStyle = UiSettings(UiSettings.UiMode.NO_UI, UiSettings.ToolbarType.NO_TOOLBAR)
        }
        return LoadModelCommand(engine).createPlacedObject(model).also {
            // The room flag is set before the visibility update, so the update sees the furniture
            // as a room or not.
            it.setAsRoom(room)
            engine.updateContextualVisibility(it)
        }
    }

    private fun freePosition(furniture: Furniture2, anchor: Vector3 = Vector3()): Vector3 {
        val controller = engine.sceneContext
        // Only the one furniture is placed. Whether the scene has a room decides between the
        // spiral search and the room's centre.
        return controller.findFreePosition(InnerArray<Furniture2>(1).apply { add(furniture) }, controller.hasRoom(), anchor)
    }

    @Test
    fun aFreeSpotIsKeptAnOccupiedOneGivesTheFirstFreePointOfTheSpiral() {
        val first = furniture(1)
        // Alone, its anchor is free; a furniture sunk 100 under the floor is lifted onto it.
        first.setPosition(0f, -100f, 0f, false)
        // x comes from the free anchor, and y is 100 because the furniture sunk 100 is raised to
        // the floor.
        assertEquals(Vector3(2000f, 100f, 0f), freePosition(first, Vector3(2000f, 0f, 0f)))
        // Set back to the origin so the second furniture meets it there.
        first.setPosition(0f, 0f, 0f, false)

        // Both at the origin: the first ring has a radius of min(600, 400) + 1 and 8 points; at 0 and
        // 45 degrees the boxes still overlap, at 90 degrees the 400 deep box is clear.
        val spot = freePosition(furniture(2))
        assertEquals(0f, spot.x, 1e-3f)
        // The first ring's radius is 401, the smaller of 600 and 400 plus 1.
        assertEquals(401f, spot.z, 0f)
    }

    @Test
    fun inARoomTheFurnitureGoesToTheRoomCentreOnTheFloorAndMustFitInside() {
        furniture(1, Vector3(3000f, 1000f, 3000f), room = true)
        // The 3000 by 3000 room's centre is (1500, 1500) in x and z, at floor height 0.
        assertEquals(Vector3(1500f, 0f, 1500f), freePosition(furniture(2)))

        // Wider than the room, no spot of the spiral (3000 / (2 * 401) laps) holds it.
        val wide = furniture(3, Vector3(4000f, 800f, 400f))
        // 4000 is wider than the room's 3000.
        assertThrows(NoFreeSpaceException::class.java) { freePosition(wide) }
    }

    @Test
    fun aFurnitureOutOfTheRoomIsBroughtBackOntoItsFloorAndAgainstItsBackWall() {
        // The room's box runs from 0 to 3000 on each floor axis.
        val room = furniture(1, Vector3(3000f, 1000f, 3000f), room = true).getWorldBoundingBox()
        // At z -500 the 400 deep box spans -500 to -100, all behind the room's back wall at 0.
        val sunk = furniture(2).apply { setPosition(0f, -100f, -500f, false) }
        val controller = engine.sceneContext

        // Lifted to 1 above the room's floor, then moved along z until its back is on the back wall.
        assertEquals(Vector3(0f, 101f, 0f), controller.pushOutOf(sunk, sunk.getWorldBoundingBox().copy(), room))
        // Moving +500 brings the back from -500 to the wall at 0.
        assertEquals(Vector3(0f, 0f, 500f), controller.resolveOverlap(sunk, sunk.getWorldBoundingBox(), room))
        // Both moves end up in the position: -100 + 101 = 1 and -500 + 500 = 0.
        assertEquals(Vector3(0f, 1f, 0f), sunk.position)
    }
}
