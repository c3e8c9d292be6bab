/*
 * Checks the JSON model reader. parse runs JsonModelParser on a JSON string and a byte buffer that
 * holds the index data. Its subclass gives each Model3D node a new mesh with one indexed part. The
 * model template fills in the part and the texture usage, so each test changes only the field it
 * checks.
 */
package app.model.parser

import app.model.ModelException
import app.model.data.MeshData
import app.model.data.ModelData
import app.model.data.Node2
import app.model.data.material.Attribute2
import app.model.data.material.Material2
import app.model.reader.ParseContext
import app.model.source.JsonModelSource
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream

/** Reading JSON models: materials, the node tree with its transforms, parts from the binary buffer, and errors. */
class JsonModelParserTest {

    /** Indices 0, 1, 2 as little-endian shorts. */
    private val buffer = byteArrayOf(0, 0, 1, 0, 2, 0)

    /**
     * The whole model is read from addMaterials. The nodes and meshes asserted afterwards come
     * from that one call.
     */
    private fun parse(json: String, buffer: ByteArray = this.buffer): ModelData {
        val model = ModelData()
        val source = JsonModelSource(ByteArrayInputStream(buffer))
        // The parser leaves a model node's content to its format; here, one indexed part.
        object : JsonModelParser(ParseContext(), source, JsonReader().parse(json)) {
            override fun parseContent(modelData: ModelData, nodeJson: JsonValue, nodeModel: Node2) {
                // Each content node adds a new MeshData, so the first Model3D node's part is in
                // meshes[0].
                val mesh = MeshData().also { modelData.meshes.add(it) }
                // The part's JSON is read under mesh id "oak" and part id "part".
                addIndexedPart(mesh, nodeModel, nodeJson.get("part"), "oak", "part", modelData)
            }
        }.addMaterials(model)
        return model
    }

    /**
     * The root matrix is column-major, so its last four values hold the translation 10, 20, 30.
     */
    private fun model(part: String = """{"type": "triangleStrip", "offset": 0, "size": 6, "format": "UNSIGNED_SHORT"}""", usage: String = "DIFFUSE") = """
        {"materials": [{"id": "oak", "doubleSided": true, "textures": [{"usage": "$usage", "file": "oak.png"}]}],
         "root": {"type": "Node3D", "matrix": [1,0,0,0, 0,1,0,0, 0,0,1,0, 10,20,30,1],
                  "children": [{"type": "Model3D", "part": $part}]}}"""

    @Test
    fun readsMaterialsTheNodeTreeAndIndexedParts() {
        val model = parse(model())

        assertEquals(255, model.majorVersion)
        val material = model.materials[0]
        assertEquals("oak", material.ids[0])
        assertEquals(true, material.attributes[Attribute2.DOUBLE_SIDED_USAGE]!!.value)
        assertEquals("oak.png", (material.attributes[Attribute2.DIFFUSE_TEXTURE_USAGE] as Material2.TextureAttribute2).descriptor.fileName)
        val root = model.nodes[0]
        assertEquals(listOf(10f, 20f, 30f), listOf(root.translation.x, root.translation.y, root.translation.z))
        // The root is turned -90 degrees about X, from the file's Z up to the engine's Y up: x = -w
        // (sin and cos of -45 degrees, or both negated, the same rotation).
        assertEquals(Math.sqrt(0.5), Math.abs(root.rotation.w).toDouble(), 1e-5)
        assertEquals(-root.rotation.w, root.rotation.x, 1e-5f)
        val child = root.children[0]
        assertEquals("oak", child.parts[0].meshId)
        val part = model.meshes[0].getPart(child.parts[0].meshPartId)
        assertEquals(MeshData.MeshPart2.PrimitiveType.TRIANGLE_STRIP, part.primitiveType)
        assertArrayEquals(intArrayOf(0, 1, 2), part.indices)
        // Indices are unsigned: 40000 as a short (0x9C40), 200 as a byte.
        val large = byteArrayOf(0x40, 0x9C.toByte(), 200.toByte())
        fun indices(part: String) = parse(model(part), large).meshes[0].parts[0].indices
        // Size counts bytes: 2 bytes of UNSIGNED_SHORT give one index, 0x9C40.
        assertArrayEquals(intArrayOf(40000), indices("""{"type": "triangles", "offset": 0, "size": 2, "format": "UNSIGNED_SHORT"}"""))
        // Offset 2 with size 1 reads only the last byte, 200.
        assertArrayEquals(intArrayOf(200), indices("""{"type": "triangles", "offset": 2, "size": 1, "format": 8}"""))
    }

    @Test
    fun errorsOfAModel() {
        // A part reaching past the end of the buffer is reported (file is too short) and gets no indices.
        assertEquals(0, parse(model("""{"type": "triangles", "offset": 2, "size": 6}""")).meshes[0].parts[0].indices.size)
        // A texture usage of SPECULAR is a model error.
        assertThrows(ModelException::class.java) { parse(model(usage = "SPECULAR")) }
        // Every node names its type.
        assertThrows(IllegalArgumentException::class.java) { parse("""{"root": {"matrix": null}}""") }
    }
}
