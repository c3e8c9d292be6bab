package app.render.model.scene;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.HashMap;

import app.engine.bounds.BoundingBox2;

/**
 * Bounds of every mesh of a model, computed once when the model is placed so that ray picking
 * can skip the parts a ray misses without reading their vertices. Keyed by the mesh's hash code,
 * as the picker looks them up.
 */
public class MeshBoundsCache {

    private final HashMap<Integer, BoundingBox2> bounds = new HashMap<>();

    public MeshBoundsCache(final ModelInstance instance) {
        for (final Mesh mesh : instance.model.meshes) {
            final BoundingBox box = mesh.calculateBoundingBox();
            final BoundingBox2 meshBounds = new BoundingBox2();
            meshBounds.extend(box.min.x, box.min.y, box.min.z);
            meshBounds.extend(box.max.x, box.max.y, box.max.z);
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
}
