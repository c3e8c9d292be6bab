/*
 * Loads furniture into the 3D viewer through CommandService and MaskSaver, as the configurator
 * does, then inspects the scene's room objects. The helpers write a small I3DB file with
 * DataOutputStream, wrap it in a Model3D entry and run the three frames a load takes. The tests
 * check the loaded geometry, a G3DJ model taken from the catalog server's files, the dimension
 * labels, load failures and removal. Each test starts the viewer fixture, and the After method
 * stops it.
 */
package app.engine.load

import app.editor.actions.ApplyPoseCommand
import app.engine.start.FurnitureScene
import app.engine.start.ViewerApplication
import app.engine.start.ViewerFixture
import app.flooring.poi.Furniture2
import app.model.ModelException
import app.poi.controller.UiSettings
import app.render.model.scene.ModelComponent
import app.scene.labels.ProjectedLabels
import app.scene.measure.MeasureStyle
import app.scene.widget.Scene2D
import app.scene.widget.impl.TextImage
import app.ui.picking.AbstractView
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import command.MaskSaver
import engine.commands.CommandService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException

/** A furniture file loaded into the 3D scene through the commands the configurator sends. */
@RunWith(RobolectricTestRunner::class)
class EngineLoadTest {

    @After
    fun stop() = ViewerFixture.stop()

    @get:Rule
    val temp = TemporaryFolder()

    /** An I3DB file: one triangle mesh part drawn by two nodes, 1000 apart on x. */
    private fun furnitureFile(name: String = "cabinet.i3db"): File = temp.newFile(name).apply {
        // DataOutputStream writes big-endian ints and floats, and writeUTF writes a two-byte
        // length before the characters, so the loader must read the fields in this same order and
        // width.
        DataOutputStream(outputStream()).use {
            it.apply {
                writeInt(1); writeUTF("door")                                  // string table
                writeInt(100)                                                  // version 1.0
                writeInt(1); writeInt(1); writeUTF("oak"); writeInt(0)         // one material
                writeInt(1); writeInt(1); writeInt(1)                          // one buffer: positions
                // One triangle whose corners span 600 by 800 by 400, starting at the origin.
                val vertices = floatArrayOf(0f, 0f, 0f, 600f, 0f, 0f, 0f, 800f, 400f)
                writeInt(vertices.size); vertices.forEach { v -> writeFloat(v) }
                writeInt(3); writeShort(0); writeShort(1); writeShort(2)
                writeInt(1); writeUTF("door"); writeInt(4); writeInt(0); writeInt(0); writeInt(0); writeInt(0)
                // The two nodes share the one part and material and differ only in the x value
                // written for them, 0 or 1000.
                for ((id, x) in listOf("left" to 0f, "right" to 1000f)) {
                    writeByte(1); writeUTF(id); writeInt(1); writeUTF("oak"); writeUTF("door"); writeByte(0)
                    writeFloat(0f); writeFloat(0f); writeFloat(0f); writeFloat(1f)
                    writeFloat(x); writeFloat(0f); writeFloat(0f)
                    writeFloat(1f); writeFloat(1f); writeFloat(1f)
                }
                writeByte(0)
            }
        }
    }

    /** The entry the configurator hands to the engine for one furniture. */
    private fun entry(file: File) = Model3D<File>().apply {
        id = 7; label = "Cabinet"; path = file.absolutePath; modelFile = file
        // The extent set here is the same 1600 by 800 by 400 that the loaded box has, so the
        // dimension labels agree with either one.
        extent.set(1600f, 800f, 400f)
        labelStyle = UiSettings(UiSettings.UiMode.ALL_POI, UiSettings.ToolbarType.HORIZONTAL)
    }

    /** Loads the furniture file as the configurator does and runs the frames the load takes. */
    private fun loadFurniture(): ViewerApplication {
        val app = ViewerFixture.start()
        var loaded = false
        val errors = ArrayList<Exception>()
        CommandService.loadModels(listOf(entry(furnitureFile())), false,
            MaskSaver.ModelLoadListener { loaded = true }, MaskSaver.ErrorCallback { errors.add(it) })
        // The load is queued and run by frames; the checks below assume it has finished after
        // three frames.
        ViewerFixture.frames(3)
        assertEquals(emptyList<Exception>(), errors)
        assertTrue(loaded)
        return app
    }

    @Test
    fun aFurnitureFileIsLoadedIntoTheSceneWithItsPartsAndBounds() {
        val furniture: Furniture2 = loadFurniture().engine.sceneContext.roomObjects.single()
        // The furniture's box spans both parts, centred on the floor's origin; each part keeps its
        // node's place in the file, 1000 apart.
        assertEquals(Vector3(1600f, 800f, 400f), furniture.worldBoundingBox.dimensions)
        // Traced: the triangle spans x from 0 to 600 and the nodes sit at 0 and 1000, so x runs
        // from 0 to 1600, which centring turns into -800 to 800. y stays on the floor from 0 to
        // 800, centre 400, and z runs from -200 to 200.
        assertEquals(Vector3(0f, 400f, 0f), furniture.worldBoundingBox.center)
        val parts = (furniture.body.modelInstance as ModelComponent).instance.nodes
        assertEquals(listOf("left", "right"), parts.map { it.id })
        // Each part is the triangle shifted by the same -800 in x and -200 in z: the left part
        // covers x from -800 to -200, the right part from 200 to 800, each 600 wide.
        assertEquals(
            listOf(listOf(Vector3(-800f, 0f, -200f), Vector3(-200f, 800f, 200f)),
                listOf(Vector3(200f, 0f, -200f), Vector3(800f, 800f, 200f))),
            parts.map { it.calculateBoundingBox(BoundingBox()).run { listOf(min, max) } })
    }

    @Test
    fun aCatalogsG3djModelIsLoadedWithLibGdxsModelLoader() {
        val app = ViewerFixture.start()
        // The model is copied into the temporary folder, and copyTo with true overwrites the empty
        // file that newFile created.
        val file = File("stubs/catalog-server/files/structures/2/model.g3dj").copyTo(temp.newFile("model.g3dj"), true)
        val errors = ArrayList<Exception>()
        // No load listener is passed here; only errors are collected.
        CommandService.loadModels(listOf(entry(file)), false, null, MaskSaver.ErrorCallback { errors.add(it) })
        ViewerFixture.frames(3)
        assertEquals(emptyList<Exception>(), errors)
        val body = app.engine.sceneContext.roomObjects.single().body.modelInstance as ModelComponent
        assertEquals(listOf("root"), body.instance.nodes.map { it.id })
    }

    @Test
    fun theDimensionViewLabelsTheFurnituresWidthHeightAndDepth() {
        val app = loadFurniture()
        // Applying a pose with the plain measure style puts the placement overlay on the furniture
        // after one frame, as asserted below.
        CommandService.instance.execute(ApplyPoseCommand(app.engine).apply {
            pose = AbstractView.ViewState(null, null, true, MeasureStyle.plainStyle)
        })
        ViewerFixture.frames(1)

        val overlay = app.engine.sceneContext.placement
        assertSame(app.engine.sceneContext.roomObjects.single(), overlay.target)
        assertTrue(overlay.visibility)
        // Width, height and depth of the measured box, in the model's unit (millimetres).
        val labels = overlay.labelView as ProjectedLabels
        assertEquals(listOf("1600 mm", "800 mm", "400 mm"),
            listOf(labels.firstLabel, labels.secondLabel, labels.thirdLabel)
                .map { (it.getComponent<TextImage>(Scene2D.typeId)).getImage(0).text })
    }

    @Test
    fun aMissingFileFailsTheCallAndACorruptFileReachesTheErrorCallback() {
        val app = ViewerFixture.start()
        // A file that is not there: the call throws and nothing is queued.
        assertThrows(FileNotFoundException::class.java) {
            // loadModels checks the file when it is called, so the absent file throws
            // synchronously before any command is queued.
            CommandService.loadModels(listOf(entry(File(temp.root, "gone.i3db"))), false, null, null)
        }
        assertTrue(app.queue.commands.isEmpty())

        // A file cut in its string table: the loader's error reaches the error callback, not the
        // listener.
        val corrupt = furnitureFile("cut.i3db").apply { writeBytes(readBytes().copyOf(6)) }
        val errors = ArrayList<Exception>()
        CommandService.loadModels(listOf(entry(corrupt)), false,
            MaskSaver.ModelLoadListener { fail("loaded") }, MaskSaver.ErrorCallback { errors.add(it) })
        ViewerFixture.frames(2)
        // The error passed to the callback carries the loader's ModelException as its cause.
        assertTrue(errors.single().cause is ModelException)
        assertTrue(app.engine.sceneContext.roomObjects.isEmpty())
    }

    @Test
    fun aFurnitureIsRemovedThroughTheCommandsAndOneTheSceneLacksCountsAsRemoved() {
        val app = ViewerFixture.start()
        val box = FurnitureScene.boxFile(temp.root)
        // Two boxes, with ids 1 and 2, placed at x -600 and x 600.
        FurnitureScene.load(FurnitureScene.model(1, box, -600f), FurnitureScene.model(2, box, 600f))
        var removed = false
        val errors = ArrayList<Exception>()
        // Removal is by furniture id 1 and, like loading, completes on the next frame.
        MaskSaver.removeModel(null, 1, 0, false, { removed = true }, { errors.add(it) })
        ViewerFixture.frames(1)
        assertTrue(removed)
        assertEquals(listOf(2L), app.engine.sceneContext.roomObjects.map { it.furnitureId })

        // Furniture 1 is gone (a state shown in 2D only never had it): removing it is done, no error.
        removed = false
        MaskSaver.removeModel(null, 1, 0, false, { removed = true }, { errors.add(it) })
        ViewerFixture.frames(1)
        assertTrue(removed)
        assertEquals(emptyList<Exception>(), errors)
    }
}
