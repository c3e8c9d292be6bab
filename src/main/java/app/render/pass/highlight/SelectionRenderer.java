/*
 * Writes selected scene nodes into stencil and depth before the main render, with color output
 * masked off. onAdd attaches a SelectionNode to each Representation3D, and onRemove drops that
 * node from selectedNodes. beforeRender draws every enabled node in the set with a simple color
 * shader. Nothing in this class adds to selectedNodes; it is filled through the public field.
 */
package app.render.pass.highlight;

import app.engine.ecs.ComponentSystem;
import app.engine.ecs.ComponentSystem.Listener.ListenerEntry;
import app.render.scene.ModelRenderer;
import app.render.scene.ModelRenderer.RenderComponentBase;
import app.render.scene.Representation3D;
import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import engine.collections.InnerArray;

import java.util.Collection;
import java.util.HashSet;

import static app.graphics.batch.renderer.ShaderBatch.ShaderType.SIMPLECOLOR_SHADER;

public class SelectionRenderer extends RenderComponentBase {
    /**
     * Shared static attribute: the simple color shader, with no flag arguments given.
     */
    public static final ShaderAttribute selectionShader = new ShaderAttribute(SIMPLECOLOR_SHADER);
    /**
     * Because this is a HashSet, each node appears at most once and the draw order is unspecified.
     */
    public final Collection<Representation3D> selectedNodes = new HashSet<>();

    public SelectionRenderer(ModelRenderer m) {
        super(m);
    }

    @Override
    public void beforeRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
        // An empty selection skips the whole pass, including begin and finish.
        if (!this.selectedNodes.isEmpty()) {
            this.modelBatch.begin(ctx);
            this.modelBatch.startPass();
            this.modelBatch.setBlend(0, 1);
            this.modelBatch.setColorMask(false, false, false, false);
            this.modelBatch.setupStencil();
            this.modelBatch.setupDepth();
            this.modelBatch.setupCull();
            for(Representation3D node : this.selectedNodes) {
                // A disabled node stays in the set but is not drawn this frame.
                if (node.enabled)
                    this.modelBatch.draw(node.model, selectionShader);
            }

            this.modelBatch.end();
            // Color writes are re-enabled after end(), so the mask does not stay off once this
            // pass is done.
            this.modelBatch.setColorMask(true, true, true, true);
            this.modelBatch.finish();
        }
    }

    @Override
    public void afterRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
    }

    @Override
    public void onRemove(Representation3D component) {
        @SuppressWarnings({ "unchecked" })
        SelectionNode attachment = (SelectionNode)((ListenerEntry)((Representation3D)component).attachments.get(SelectionRenderer.class));
        // Removes the node through attachment.listener, which is the renderer passed in when onAdd
        // created the SelectionNode.
        attachment.listener.selectedNodes.remove(attachment.value);
    }

    @Override
    public void onAdd(Representation3D component) {
        Representation3D node = (Representation3D)component;
        @SuppressWarnings({ "unchecked" })
        SelectionNode nodeData = new SelectionNode(this, node);
        node.attachments.put(SelectionRenderer.class, nodeData);
    }

    @Override
    public void dispose() {
    }

    public static class SelectionNode extends ListenerEntry<Representation3D, SelectionRenderer> {
        public SelectionNode(SelectionRenderer l, Representation3D e) {
            super(l, e);
        }
    }
}
