/*
 * Checks the I3DB reader against byte files built in memory. i3db writes a whole file with one
 * triangle mesh, and node adds node records to it. parse runs BinaryModelParser.readModel on the
 * bytes. Each test changes one part of the file: the node tree, a cut string table, a bad material
 * count or an unknown primitive.
 */
package app.model.parser

import app.model.ModelException
import app.model.data.MeshData.MeshPart2.PrimitiveType
import app.model.data.ModelData
import app.model.reader.ParseContext
import app.model.source.BinaryModelSource
import app.render.shader.Renderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/** Reading I3DB models: meshes, their parts and the node tree, and the errors a bad file gives. */
class BinaryModelParserTest {

    /** An I3DB file: one material, one mesh of a triangle (position only), its part, and [nodes]. */
    private fun i3db(primitive: Int = 4, nodes: DataOutputStream.() -> Unit = {}): ByteArray {
        // Each field is written big-endian by DataOutputStream, and each string as a 2-byte length
        // followed by its characters, so byte offsets can be counted by hand.
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).apply {
            writeInt(1); writeUTF("door")              // string table
            writeInt(100)                              // version 1.0
            writeInt(1); writeInt(1); writeUTF("oak"); writeInt(0) // one material, no attributes
            writeInt(1)                                // one vertex and index buffer
            writeInt(1); writeInt(1)                   // attributes: position
            // Nine floats are three vertices of three coordinates each.
            val vertices = floatArrayOf(0f, 0f, 0f, 600f, 0f, 0f, 0f, 800f, 400f)
            writeInt(vertices.size); vertices.forEach { writeFloat(it) }
            writeInt(3); writeShort(0); writeShort(1); writeShort(2)
            writeInt(1)                                // one mesh part
            // Part id, then the primitive given by the caller (4 by default), then two zero ints.
            writeUTF("door"); writeInt(primitive); writeInt(0); writeInt(0)
            writeInt(0)                                // no uv range
            writeInt(0)                                // indices of buffer 0
            // Node records are written between the buffers and the closing 0 byte. Each record
            // opens with a 1 byte, and the 0 byte on the next line ends the list.
            nodes()
            writeByte(0)
        }
        return bytes.toByteArray()
    }

    /**
     * Writes one flat node record. The tree is only built by the parser, which puts a node under
     * the node named as its parent.
     */
    private fun DataOutputStream.node(id: String, parent: String?, x: Float) {
        writeByte(1); writeUTF(id)
        writeInt(1); writeUTF("mesh"); writeUTF("door")
        // A flag byte tells whether a parent id follows.
        if (parent == null) writeByte(0) else { writeByte(1); writeUTF(parent) }
        // Identity rotation, then a translation of x along X, then unit scale.
        writeFloat(0f); writeFloat(0f); writeFloat(0f); writeFloat(1f)
        writeFloat(x); writeFloat(0f); writeFloat(0f)
        writeFloat(1f); writeFloat(1f); writeFloat(1f)
    }

    private fun parse(bytes: ByteArray): ModelData {
        val model = ModelData()
        val input = DataInputStream(ByteArrayInputStream(bytes))
        BinaryModelParser(ParseContext<BinaryModelSource<Renderer>, DataInputStream>(), BinaryModelSource<Renderer>(null), input).readModel(model)
        return model
    }

    @Test
    fun readsMeshesPartsMaterialsAndTheNodeTree() {
        // Both records are written flat, and the leaf names root as its parent.
        val model = parse(i3db { node("root", null, 10f); node("leaf", "root", 5f) })

        // Version 100 is read as major version 1.
        assertEquals(1, model.majorVersion)
        assertEquals("oak", model.materials[0].ids[0])
        val mesh = model.meshes[0]
        // The size counts floats, not vertices: 3 vertices of 3 floats.
        assertEquals(9, mesh.vertices.size)
        val part = mesh.parts[0]
        assertEquals("door", part.id)
        assertEquals(PrimitiveType.TRIANGLE, part.primitiveType)
        assertArrayEquals(intArrayOf(0, 1, 2), part.indices)
        // The leaf hangs under root, so root is the only top-level node.
        assertEquals(1, model.nodes.size)
        val root = model.nodes[0]
        assertEquals("door", root.parts[0].meshPartId)
        assertEquals(10f, root.translation.x, 0f)
        assertSame(root, BinaryModelParser.findNodeById(model.nodes, "root"))
        assertEquals("leaf", root.children[0].id)
        assertSame(root.children[0], BinaryModelParser.findNodeById(model.nodes, "leaf"))
    }

    @Test(expected = ModelException::class)
    fun aFileCutInItsStringTableIsAModelError() {
        // Six bytes keep the string count (4 bytes) and the 2-byte length of "door", but none of
        // its four characters.
        parse(i3db().copyOf(6))
    }

    @Test(expected = ModelException::class)
    fun aNegativeMaterialCountIsAModelError() {
        val bytes = i3db()
        // The material count follows the string table (4 + 2 + 4 bytes) and the version (4).
        bytes[14] = 0xFF.toByte()
        parse(bytes)
    }

    @Test(expected = IllegalStateException::class)
    fun anUnknownPrimitiveTypeIsRefused() {
        // An unknown primitive raises IllegalStateException, not ModelException.
        parse(i3db(primitive = 9))
    }
}
