/*
 * Merges the wrapped model instances into one libGDX Model by adding each as a node in a single
 * ModelBuilder session. The result, with the first wrapper's material, becomes a MeshBoundsCache
 * that serves as the renderer.
 */
package app.model.builders.factory;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;

import app.geom.matrix.Event;
import app.render.attribute.Attribute2;
import app.render.model.scene.MeshBoundsCache;
import app.render.model.scene.ModelComponent;
import app.render.shader.Renderer;
import app.render.shader.provider.factory.RendererFactory;
import app.render.shader.wrapper.RendererWrapper;

/**
 * Builds one model out of several placed models: each becomes a node of the new model, placed
 * where its instance is, moved by the parameters' transform. The new model is loaded under the
 * attribute of the first one.
 */
public class ModelRendererFactory implements RendererFactory {

    @Override
    public Renderer createRenderer(final Iterable<RendererWrapper> wrappers, final Event parameters) {
        // The matrix is built from parameters.values, which libGDX reads as 16 floats in
        // column-major order.
        final Matrix4 transform = new Matrix4(parameters.values);
        final ModelBuilder builder = new ModelBuilder();
        builder.begin();
        Attribute2 attribute = null;
        int index = 0;
        for (final RendererWrapper wrapper : wrappers) {
            // Every wrapper must be a ModelComponent, or this cast throws before the builder is
            // ended.
            final ModelInstance instance = ((ModelComponent) wrapper).instance;
            // The first wrapper's material is used for the whole model. With no wrappers it stays
            // null, and the model is empty.
            if (attribute == null) attribute = wrapper.getMaterial();
            // The ids part0, part1 and so on keep the nodes distinct; each node takes the instance
            // model's nodes as its children.
            final Node node = builder.node("part" + index++, instance.model);
            // transform × instance.transform applies the instance's own placement first and the
            // shared transform after it. With an identity transform, each node keeps its
            // instance's placement.
            final Matrix4 placement = new Matrix4(transform).mul(instance.transform);
            // A libGDX Node keeps its local transform as separate translation, rotation and scale,
            // so the combined matrix is split into those three.
            placement.getTranslation(node.translation);
            placement.getRotation(node.rotation);
            placement.getScale(node.scale);
        }
        // end closes the session begun above and returns the model that the renderer then holds.
        final Model model = builder.end();
        return new MeshBoundsCache(model, attribute);
    }
}
