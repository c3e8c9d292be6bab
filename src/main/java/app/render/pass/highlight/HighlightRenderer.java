/*
 * Marks chosen scene nodes in the stencil buffer so they can be highlighted. onAdd gives each
 * Representation3D a HighlightNode attachment. Calling attach() on that attachment sets the node's
 * stencil flag and adds the node to highlightedNodes. beforeRender then draws every node in that
 * set each frame with color writes masked off. detach() reverses attach(), and onRemove calls
 * detach and then disableStencil.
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

public class HighlightRenderer extends RenderComponentBase {
    /**
     * Takes the next bit from the shared ModelRenderer.flags counter when the class loads. For
     * example, if flags is 2, stencilBit is 4 and flags becomes 3. OutlineRenderer takes its bit
     * the same way, so the two bits differ.
     */
    public static final int stencilBit = 1 << ModelRenderer.flags++;
    /**
     * Draw attribute for highlighted nodes: the simple color shader with stencilBit and 0 as its
     * flag arguments.
     */
    public static final ShaderAttribute highlightShader = new ShaderAttribute(SIMPLECOLOR_SHADER, stencilBit, 0);
    public final Collection<Representation3D> highlightedNodes = new HashSet<>();

    public HighlightRenderer(ModelRenderer m) {
        super(m);
    }

    @Override
    public void beforeRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
        // An empty set skips the pass, so no batch state changes that frame.
        if (!this.highlightedNodes.isEmpty()) {
            this.modelBatch.begin(ctx);
            this.modelBatch.startPass();
            // Color writes stay off from here until after end(), so highlighted models only affect
            // stencil and depth.
            this.modelBatch.setColorMask(false, false, false, false);
            this.modelBatch.setupStencil();
            this.modelBatch.setupDepth();
            this.modelBatch.setupCull();
            for(Representation3D node : this.highlightedNodes) {
                this.modelBatch.draw(node.model, highlightShader);
            }

            this.modelBatch.end();
            this.modelBatch.setColorMask(true, true, true, true);
            this.modelBatch.finish();
        }
    }

    @Override
    public void afterRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
    }

    @Override
    public void onRemove(Representation3D component) {
        // Expects the HighlightNode that onAdd stored under this class key.
        @SuppressWarnings({ "unchecked" })
        HighlightNode attachment = (HighlightNode)((ListenerEntry)((Representation3D)component).attachments.get(HighlightRenderer.class));
        attachment.detach();
        // Called after detach has taken the node out of highlightedNodes, so the contains check
        // inside disableStencil passes and the bit is cleared.
        attachment.disableStencil();
    }

    @Override
    public void onAdd(Representation3D component) {
        Representation3D node = (Representation3D)component;
        @SuppressWarnings({ "unchecked" })
        HighlightNode nodeData = new HighlightNode(this, node);
        // This only stores the attachment; the node is not highlighted until attach() is called on
        // it.
        node.attachments.put(HighlightRenderer.class, nodeData);
    }

    @Override
    public void dispose() {
    }

    public static class HighlightNode extends ListenerEntry<Representation3D, HighlightRenderer> {
        public HighlightNode(HighlightRenderer l, Representation3D e) {
            super(l, e);
        }
        /**
         * Enables the stencil bit; skipped for nodes that are already highlighted.
         */
        public void enableStencil() {
            if (!this.listener.highlightedNodes.contains(value))
                value.getShaderType().enable(stencilBit, stencilBit);
        }
        /**
         * Disables the stencil bit; skipped for nodes that are already highlighted.
         */
        public void disableStencil() {
            if (!this.listener.highlightedNodes.contains(value))
                value.getShaderType().disable(stencilBit, stencilBit);
        }
        public void attach() {
            // Sets stencilBit in the first mask argument. Because highlightedNodes is a HashSet, a
            // second attach leaves the set unchanged.
            value.getShaderType().enable(stencilBit, 0);
            this.listener.highlightedNodes.add(value);
        }

        public void detach() {
            // remove returns false for a node that was never attached, and in that case its shader
            // flags are left alone.
            if (this.listener.highlightedNodes.remove(value))
                value.getShaderType().disable(stencilBit, 0);
        }
    }
}
