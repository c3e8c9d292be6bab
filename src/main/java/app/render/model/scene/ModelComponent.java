/*
 * Wraps a loaded model's renderer together with one drawable libGDX instance of it, and builds the
 * per-instance state from that pair. The constructor sets the instance and the bounds cache first,
 * then the material and animation data that read the instance, and last the body the physics
 * queries. Each transform event overwrites the instance's matrix, and draws pass unchanged to the
 * wrapped renderer. A depth-first search finds the baked shadow node.
 */
package app.render.model.scene;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;

import app.geom.matrix.Event;
import app.render.shader.Renderer;
import app.render.shader.wrapper.ContextRendererWrapper;

/**
 * A loaded model placed in the scene: the model's renderer and the instance of it that is drawn,
 * moved by the transform applied to it.
 */
public class ModelComponent extends ContextRendererWrapper {
    public final ModelInstance instance;
    /** The loaded model this is an instance of, with its mesh bounds for ray picking. */
    public final MeshBoundsCache boundsCache;
    /** The instance's shader, own materials, animation and changed material values. */
    public final ModelInstanceData data;

    public ModelComponent(final Renderer model, final ModelInstance instance) {
        super(model);
        this.instance = instance;
        // The renderer given must also be a MeshBoundsCache; any other renderer makes this cast
        // throw ClassCastException.
        this.boundsCache = (MeshBoundsCache) model;
        // Made after instance is set, because the data reads the instance's animations and
        // materials.
        this.data = new ModelInstanceData(this);
        this.context = new ModelWrapper(this);
    }

    /** Places the instance with the given world transform. */
    @Override
    public void apply(final Event transform) {
        // Matrix4.set copies the event's 16 values, so the instance does not follow later changes
        // to the event.
        instance.transform.set(transform.values);
        instance.calculateTransforms();
    }

    @Override
    public void render(final int indices, final float[] vertices, final int vertexCount, final short[] sortedIndices) {
        delegate.render(indices, vertices, vertexCount, sortedIndices);
    }

    /** The first node, depth first, whose id names a shadow (the ground shadow baked into models). */
    public Node findNode(final Iterable<Node> nodes) {
        for (final Node node : nodes) {
            // Ids are compared lower-cased, so "Shadow_Plane" matches. A node with a null id is
            // passed over, but its children are still searched. For a root "Car" with children
            // "Body" and "car_shadow", the whole subtree of Body is searched before "car_shadow"
            // is found; with no match anywhere the result is null.
            if (node.id != null && node.id.toLowerCase().contains("shadow")) {
                return node;
            }
            final Node found = findNode(node.getChildren());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The instance shares the model's meshes, which the model's owner releases. */
    @Override
    public void dispose() {
    }
}
