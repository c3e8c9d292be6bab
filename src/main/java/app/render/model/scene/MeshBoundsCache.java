/*
 * Wraps a loaded Model for the asset pools. The constructor computes each mesh's bounding box
 * once, and getBounds looks the boxes up by the mesh's hash code. getProgram makes a fresh
 * ModelInstance for each object, and render overwrites a mesh's data in place. All instances share
 * the model's meshes, so render and dispose reach every object drawing them.
 */
package app.render.model.scene;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.HashMap;

import app.engine.bounds.BoundingBox2;
import app.render.attribute.Attribute2;
import app.render.shader.Renderer;
import app.render.shader.wrapper.RendererWrapper;

/**
 * A loaded model, as the asset pools hold it: each object that shows it draws its own instance
 * ({@link #getProgram()}). It keeps the bounds of every mesh, computed once at load, so that ray
 * picking can skip the parts a ray misses without reading their vertices. Keyed by the mesh's
 * hash code, as the picker looks them up.
 */
public class MeshBoundsCache implements Renderer {

    public final Model model;
    /** The attribute the model was loaded under. */
    public final Attribute2 material;
    private final HashMap<Integer, BoundingBox2> bounds = new HashMap<>();

    public MeshBoundsCache(final Model model, final Attribute2 material) {
        this.model = model;
        this.material = material;
        for (final Mesh mesh : model.meshes) {
            // Every vertex is read once here, so each later lookup costs only a map get.
            final BoundingBox box = mesh.calculateBoundingBox();
            final BoundingBox2 meshBounds = new BoundingBox2();
            // Extending by the two corners spans the libGDX box in the engine's own bounds type.
            meshBounds.extend(box.min.x, box.min.y, box.min.z);
            meshBounds.extend(box.max.x, box.max.y, box.max.z);
            // Keyed by hash code, so a lookup must use the hash of the same Mesh object, which is
            // what the picker passes.
            bounds.put(mesh.hashCode(), meshBounds);
        }
    }

    /**
     * The bounds of the mesh with that hash code in the mesh's own space, or null for a mesh
     * that is not part of the model.
     */
    public BoundingBox2 getBounds(final int meshHash) {
        return bounds.get(meshHash);
    }

    /** A new instance of the model, for one object to place and draw. */
    @Override
    public RendererWrapper getProgram() {
        // libGDX's ModelInstance copies nodes and materials but shares meshes with the model, so
        // each object can be moved and recolored on its own.
        return new ModelComponent(this, new ModelInstance(model));
    }

    @Override
    public Attribute2 getMaterial() {
        return material;
    }

    /**
     * Replaces the content of the model's mesh at that index (meshes drawn from data that changes,
     * such as tracked points): its first vertexCount floats of vertices, and its indices.
     */
    @Override
    public void render(final int meshIndex, final float[] vertices, final int vertexCount, final short[] sortedIndices) {
        final Mesh mesh = model.meshes.get(meshIndex);
        // vertexCount counts floats, so three vertices of eight floats each pass 24.
        mesh.setVertices(vertices, 0, vertexCount);
        // The index array is taken whole, so its length sets how many indices the mesh holds.
        mesh.setIndices(sortedIndices);
    }

    @Override
    public void dispose() {
        // Frees the model's meshes and other resources, which every instance made by getProgram
        // shares.
        model.dispose();
    }
}
