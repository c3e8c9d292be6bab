package app.ui.picking

import app.geom.vector3.Vector32
import app.render.model.scene.MeshBoundsCache
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.model.MeshPart
import com.badlogic.gdx.graphics.g3d.model.Node
import com.badlogic.gdx.graphics.g3d.model.NodePart
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.utils.GdxNativesLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ray rules that picking rests on: the box test, the triangle test and the nearest hit. */
class RayRulesTest {

    private val down = Ray(Vector3(0f, 10f, 0f), Vector3(0f, -1f, 0f))

    @Test
    fun aRayHitsABoxAcrossItsPathOrFromInsideButNotAsideOrBehind() {
        val size = Vector32(2f, 2f, 2f)
        assertTrue(RayPicker.rayIntersectsBox(down, Vector32(0f, 0f, 0f), size))
        assertTrue(RayPicker.rayIntersectsBox(down, Vector32(0f, 10f, 0f), size))
        assertFalse(RayPicker.rayIntersectsBox(down, Vector32(5f, 0f, 0f), size))
        assertFalse(RayPicker.rayIntersectsBox(down, Vector32(0f, 20f, 0f), size))
    }

    @Test
    fun aTriangleFacingTheRayGivesTheDistanceToItsHitOthersNone() {
        val a = Vector3(-1f, 0f, -1f); val b = Vector3(0f, 0f, 1f); val c = Vector3(1f, 0f, -1f)
        val hit = Vector3()
        assertEquals(10f, RayPicker.intersectTriangle(down.origin, down.direction, a, b, c, hit), 1e-4f)
        assertEquals(Vector3(0f, 0f, 0f), hit)
        // The same triangle wound the other way faces away from the ray.
        assertEquals(0f, RayPicker.intersectTriangle(down.origin, down.direction, a, c, b, hit), 0f)
        val aside = Ray(Vector3(5f, 10f, 0f), Vector3(0f, -1f, 0f))
        assertEquals(0f, RayPicker.intersectTriangle(aside.origin, aside.direction, a, b, c, hit), 0f)
    }

    /** A part named [name] of [model]: one upward triangle at height [y]. */
    private fun part(model: Model, name: String, y: Float): NodePart {
        val mesh = Mesh(Mesh.VertexDataType.VertexArray, true, 3, 3, VertexAttribute.Position())
        mesh.setVertices(floatArrayOf(-1f, y, -1f, 0f, y, 1f, 1f, y, -1f))
        mesh.setIndices(shortArrayOf(0, 1, 2))
        model.meshes.add(mesh)
        return NodePart(MeshPart(name, mesh, 0, 3, GL20.GL_TRIANGLES), Material(name))
    }

    @Test
    fun theNearestOfTwoPartsOnTheRayIsPicked() {
        GdxNativesLoader.load()
        val model = Model()
        val node = Node().apply { parts.add(part(model, "low", 0f)); parts.add(part(model, "high", 4f)) }
        // The meshes' bounds are kept at load, as for a loaded model.
        val pick = RayPicker.pickNodeClosest(MeshBoundsCache(model, null), node, down.origin, down.direction)
        assertEquals("high", pick.label)
        assertEquals(6f, pick.cutoff, 1e-4f)
    }

    @Test
    fun theNearestOfTwoNodesOfDifferentScalesIsPicked() {
        GdxNativesLoader.load()
        val model = Model()
        // "far" stands 10 under the ray's origin; "near", at 40 in a node scaled to a tenth, 6 under it.
        val far = Node().apply { parts.add(part(model, "far", 0f)) }
        val near = Node().apply { parts.add(part(model, "near", 40f)); scale.set(0.1f, 0.1f, 0.1f) }
        val root = Node().apply { addChild(far); addChild(near); calculateTransforms(true) }
        val pick = RayPicker.pickNodeClosest(MeshBoundsCache(model, null), root, down.origin, down.direction)
        assertEquals("near", pick.label)
        assertEquals(6f, pick.cutoff, 1e-4f)
    }
}
