/*
 * Extends ModelBatch with a walk over a model instance's node tree that queues only the parts of
 * listed nodes and their descendants. Each part queued gets a pooled renderable, filled from the
 * instance, with an optional shader suggestion. It then goes through the batch's normal render
 * path, so it is sorted and drawn when the batch flushes.
 */
package app.render.renderer;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;

import engine.collections.InnerArray;

/**
 * The model batch of the scene renderer, which can also draw only some nodes of a model.
 */
public class SceneBatch extends ModelBatch {

    public SceneBatch(final RenderContext context, final ShaderProvider shaderProvider, final RenderableSorter sorter) {
        super(context, shaderProvider, sorter);
    }

    /** Draws the parts of the nodes (and their children) whose ids are listed, with their own shaders. */
    public void renderAttributes(final ModelInstance instance, final InnerArray<String> nodes) {
        renderWithState(instance, null, nodes);
    }

    /** Draws the parts of the listed nodes with the given shader, or their own when it is null. */
    public void renderWithState(final ModelInstance instance, final Shader shader, final InnerArray<String> nodes) {
        for (Node node : instance.nodes) renderNode(instance, node, shader, nodes, false);
    }

    private void renderNode(final ModelInstance instance, final Node node, final Shader shader,
                            final InnerArray<String> nodes, final boolean listedParent) {
        // A listed node lists its whole subtree: listing "door" also draws its child "handle",
        // while a listed child of an unlisted parent is drawn alone.
        final boolean listed = listedParent || nodes.contains(node.id);
        if (listed) {
            for (NodePart part : node.parts) {
                // Disabled parts are skipped, as in ModelInstance's own renderables.
                if (!part.enabled) continue;
                // Renderables come from the batch's pool, which ModelBatch frees after it flushes.
                final Renderable renderable = renderablesPool.obtain();
                instance.getRenderable(renderable, node, part);
                // Set before render, where the batch's shader provider decides the final shader;
                // null suggests none.
                renderable.shader = shader;
                render(renderable);
            }
        }
        for (Node child : node.getChildren()) renderNode(instance, child, shader, nodes, listed);
    }
}
