/*
 * Draws outlines after the main render in three batch passes. The first pass writes each node in
 * outlineNodes with color masked off. The second redraws those nodes with the selection shader and
 * color on. The third draws every enabled, visible, not-outlined node of the frame through
 * drawOutlined. Each node's outlineBit flag is moved between passes and cleared at the end. onAdd
 * gives every Representation3D an OutlineNode with tags and flags, and onRemove takes the node out
 * of outlineNodes and resets them.
 */
package app.render.pass.outline;

import app.engine.ecs.ComponentSystem;
import app.engine.ecs.ComponentSystem.Listener.ListenerEntry;
import app.render.scene.ModelRenderer;
import app.render.scene.ModelRenderer.RenderComponentBase;
import app.render.scene.Representation3D;
import app.render.scene.RenderSettings;
import app.graphics.batch.RenderContext2;
import engine.collections.InnerArray;

import java.util.Collection;
import java.util.HashSet;

import static app.graphics.batch.renderer.ShaderBatch.ShaderType.SELECTION_SHADER;
import static app.graphics.batch.renderer.ShaderBatch.ShaderType.SIMPLECOLOR_SHADER;

public class OutlineRenderer extends RenderComponentBase {
    /**
     * Takes the next bit from ModelRenderer.flags when the class loads, the same way
     * HighlightRenderer does, so the two bits differ.
     */
    public static final int outlineBit = 1 << ModelRenderer.flags++;
    public final Collection<Representation3D> outlineNodes = new HashSet<>();
    /**
     * Turning this off skips all three passes without changing outlineNodes.
     */
    public boolean enabled = true;

    public OutlineRenderer(ModelRenderer m) {
        super(m);
    }

    @Override
    public void beforeRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
    }

    @Override
    public void afterRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
        // The pass is skipped when the renderer is disabled, when no node is outlined, or while
        // RenderSettings.debugPass is set.
        if (this.enabled && !this.outlineNodes.isEmpty() && !RenderSettings.debugPass) {
            this.modelBatch.begin(ctx);
            this.modelBatch.startPass();
            this.modelBatch.setColorMask(false, false, false, false);
            this.modelBatch.setupStencil();
            this.modelBatch.setupDepth();
            this.modelBatch.setupCull();

            for(Representation3D outlineNode : this.outlineNodes) {
                OutlineNode outlineData = (OutlineNode)(ComponentSystem.Listener.ListenerEntry)outlineNode.attachments.get(OutlineRenderer.class);
                // First pass: the node is drawn with outlineBit in the first flag argument and
                // with its own tags, while color output is off.
                outlineNode.getShaderType().enable(outlineBit, 0);
                this.modelBatch.drawWithTags(outlineNode.model, SIMPLECOLOR_SHADER, outlineNode.getShaderType(), outlineData.tags);
            }

            this.modelBatch.end();
            this.modelBatch.begin(ctx);
            this.modelBatch.setupOutline();
            this.modelBatch.setupStencil();
            this.modelBatch.setupDepth();
            this.modelBatch.setColorMask(true, true, true, true);
            this.modelBatch.startPass();

            for(Representation3D outlineNode : this.outlineNodes) {
                OutlineNode outlineComp = (OutlineNode)(ComponentSystem.Listener.ListenerEntry)outlineNode.attachments.get(OutlineRenderer.class);
                // Second pass: the bit moves from the first flag argument to the second, through
                // disable(outlineBit, 0) followed by enable(0, outlineBit).
                outlineNode.getShaderType().disable(outlineBit, 0);
                outlineNode.getShaderType().enable(0, outlineBit);
                this.modelBatch.drawWithTags(outlineNode.model, SELECTION_SHADER, outlineNode.getShaderType(), outlineComp.tags);
            }

            this.modelBatch.end();
            this.modelBatch.begin(ctx);
            this.modelBatch.setupOutline();
            this.modelBatch.setupStencil();
            this.modelBatch.setupDepth();
            this.modelBatch.startPass();

            // Loops over every node of the frame, not just outlineNodes. Each one is expected to
            // carry the OutlineNode that onAdd stores.
            for(Representation3D e : nodes) {
                OutlineNode node = (OutlineNode)(ComponentSystem.Listener.ListenerEntry)e.attachments.get(OutlineRenderer.class);
                // The flag is set for every node, including nodes the next line does not draw. The
                // loop after end() clears it for all of them.
                e.getShaderType().enable(outlineBit, outlineBit);
                if (e.enabled && !node.outlined && node.visible)
                    this.modelBatch.drawOutlined(e.model, SELECTION_SHADER, e.getShaderType());
            }

            this.modelBatch.end();

            for(Representation3D c : nodes) {
                // Clears outlineBit in both arguments for every frame node, which undoes the
                // enable in the third pass.
                c.getShaderType().disable(outlineBit, outlineBit);
            }

            this.modelBatch.finish();
        }
    }

    @Override
    public void onRemove(Representation3D component) {
        @SuppressWarnings({ "unchecked" })
        OutlineNode attachment = (OutlineNode)((ListenerEntry)((Representation3D)component).attachments.get(OutlineRenderer.class));
        attachment.listener.outlineNodes.remove(attachment.value);
        // Resets outlined and tags, so if the node is added back it starts with no outline state.
        attachment.outlined = false;
        attachment.tags.clear();
    }

    @Override
    public void onAdd(Representation3D component) {
        Representation3D representation = (Representation3D)component;
        @SuppressWarnings({ "unchecked" })
        OutlineNode node = new OutlineNode(this, representation);
        representation.attachments.put(OutlineRenderer.class, node);
    }

    @Override
    public void dispose() {
    }

    public static class OutlineNode extends ListenerEntry<Representation3D, OutlineRenderer> {
        /**
         * When true, the node is excluded from the third pass.
         */
        public boolean outlined;
        /**
         * These tags are passed to drawWithTags in the first two passes.
         */
        public final InnerArray<String> tags = new InnerArray<>(16);
        /**
         * Defaults to true; a node set to false is skipped in the third pass.
         */
        public boolean visible = true;

        public OutlineNode(OutlineRenderer l, Representation3D e) {
            super(l, e);
        }
    }
}
