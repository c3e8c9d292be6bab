/*
 * Writes an I3DB file of a 400 mm box, wraps it in a Model3D placed along the floor, and loads
 * such models into the running 3D view. Use the three in order: boxFile gives the file, model
 * places a furniture on it, and load sends the furniture through CommandService. The load's end is
 * only seen after ViewerFixture.frames runs the main looper, so ViewerFixture.start must have
 * opened the view first.
 */
package app.engine.start

import app.poi.controller.UiSettings
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import engine.commands.CommandService
import java.io.DataOutputStream
import java.io.File

/** Furniture loaded into the started 3D view as the UI loads it: an I3DB box file per model. */
object FurnitureScene {

    /** An I3DB file of one 400 mm box (8 corners, 12 triangles facing out) in one node. */
    fun boxFile(dir: File): File {
        // The name is fixed, so a second call on the same directory overwrites the first box.
        val file = File(dir, "box.i3db")
        DataOutputStream(file.outputStream()).use { out ->
            out.writeInt(1); out.writeUTF("box")                            // string table
            out.writeInt(100)                                               // version 1.0
            out.writeInt(1); out.writeInt(1); out.writeUTF("oak"); out.writeInt(0) // one material
            out.writeInt(1); out.writeInt(1); out.writeInt(1)               // one buffer: position
            out.writeInt(24)
            // Bit 1 of the corner number picks x, bit 2 picks y and bit 4 picks z, each at +200
            // when set and -200 when clear. Corner 5 (binary 101) is (200, -200, 200), so the 24
            // floats make a 400 mm cube centred on the origin.
            for (corner in 0 until 8) for (bit in intArrayOf(1, 2, 4)) out.writeFloat(if (corner and bit != 0) 200f else -200f)
            // 36 indices make 12 triangles, two for each side. The first pair (4, 5, 7 and 4, 7,
            // 6) uses only corners with bit 4 set, which is the z = +200 side.
            val faces = intArrayOf(4, 5, 7, 4, 7, 6, 0, 2, 3, 0, 3, 1, 1, 3, 7, 1, 7, 5, 0, 4, 6, 0, 6, 2, 2, 6, 7, 2, 7, 3, 0, 1, 5, 0, 5, 4)
            // The count is written before the indices, and each index is written as a short.
            out.writeInt(faces.size); faces.forEach { out.writeShort(it) }
            // The single mesh part "box" uses primitive 4, the value BinaryModelParserTest reads
            // as TRIANGLE, over the indices of buffer 0.
            out.writeInt(1); out.writeUTF("box"); out.writeInt(4); out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(0)
            // The record begins with a 1 byte that opens it. It holds node "root" with one part
            // that binds material "oak" to mesh part "box", and a 0 byte for no parent.
            out.writeByte(1); out.writeUTF("root"); out.writeInt(1); out.writeUTF("oak"); out.writeUTF("box"); out.writeByte(0)
            // Identity rotation (x, y, z, w = 0, 0, 0, 1), zero translation and unit scale, in the
            // order the parser reads a node.
            floatArrayOf(0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 1f, 1f).forEach { out.writeFloat(it) }
            // A 0 byte where the next node record would begin ends the node list.
            out.writeByte(0)
        }
        return file
    }

    /** A furniture of id [id] from [file], placed at [x] mm along the floor. */
    fun model(id: Long, file: File, x: Float) = Model3D<File>().apply {
        // The furniture is its own parent: both fields take the same id.
        parent = id
        this.id = id
        label = "box$id"
        path = file.absolutePath
        modelFile = file
        // The extent is the same 400 mm on each axis as the box written by boxFile.
        extent.set(400f, 400f, 400f)
        labelStyle = UiSettings(UiSettings.UiMode.ALL_POI, UiSettings.ToolbarType.HORIZONTAL)
        // Only x is set, so every furniture stands on the floor at y 0 and z 0, and callers space
        // them by x.
        placement = Model3D.Placement().apply { position.set(x, 0f, 0f) }
    }

    /** Loads [models] through [CommandService] and runs the frames the load takes. */
    fun load(vararg models: Model3D<File>) {
        // Only the success callback sets this flag. A failed load rethrows from the error
        // callback.
        var loaded = false
        CommandService.loadModels(models.toList(), false, { loaded = true }, { throw it })
        // Ten frames are 160 ms of main-looper time. A load that needs longer leaves the flag
        // false, and the check below fails.
        ViewerFixture.frames(10)
        check(loaded) { "the load did not end" }
    }
}
