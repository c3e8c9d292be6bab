/*
 * After the main render, redraws enabled nodes in sceneNodes whose shader type is the scene
 * shader. The redraw writes only the alpha channel and no depth. beforeRender only records in
 * hasSceneNodes whether any node of the frame is enabled; afterRender does not read it. onAdd
 * attaches a SceneShaderNode, and onRemove removes the node from sceneNodes.
 */
package app.render.pass.outline;

import app.engine.ecs.ComponentSystem;
import app.engine.ecs.ComponentSystem.Listener.ListenerEntry;
import app.render.scene.ModelRenderer;
import app.render.scene.ModelRenderer.RenderComponentBase;
import app.render.scene.Representation3D;
import app.render.scene.RenderSettings;
import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import engine.collections.InnerArray;

import java.util.Collection;
import java.util.HashSet;

import static app.graphics.batch.renderer.ShaderBatch.ShaderType.SCENE_SHADER;
import static app.graphics.batch.renderer.ShaderBatch.ShaderType.SIMPLECOLOR_SHADER;

public class SceneShaderRenderer extends RenderComponentBase {
    /**
     * A static attribute shared by all instances; afterRender turns its depthWrite off for the
     * pass and back on after it.
     */
    public static final ShaderAttribute sceneShader = new ShaderAttribute(SIMPLECOLOR_SHADER);
    public final Collection<Representation3D> sceneNodes = new HashSet<>();
    public boolean hasSceneNodes = false;
    public boolean enabled = true;

    public SceneShaderRenderer(ModelRenderer m) {
        super(m);
    }

    @Override
    public void beforeRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
        // Reset each frame and then OR-ed with each node's enabled flag. For example, nodes with
        // enabled false, true, false give true, and an empty array leaves it false.
        this.hasSceneNodes = false;

        for(Representation3D node : nodes) {
            this.hasSceneNodes |= node.enabled;
        }
    }

    @Override
    public void afterRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
        // Skipped when the renderer is disabled, when sceneNodes is empty, or while
        // RenderSettings.debugPass is set.
        if (this.enabled && !this.sceneNodes.isEmpty() && !RenderSettings.debugPass) {
            this.modelBatch.begin(ctx);
            // With depth writes off and only alpha in the color mask, the pass changes alpha and
            // leaves depth and RGB as they were.
            sceneShader.depthWrite = false;
            this.modelBatch.setColorMask(false, false, false, true);
            this.modelBatch.setupCull();
            this.modelBatch.startPass();

            for(Representation3D r : this.sceneNodes) {
                // A node in the set is drawn only if it is enabled and its current shader type is
                // SCENE_SHADER; the others are skipped this frame.
                if (r.enabled && r.getShaderType().type == SCENE_SHADER) {
                    this.modelBatch.draw(r.model, sceneShader);
                }
            }

            this.modelBatch.end();
            this.modelBatch.finish();
            // Restored after finish, so anything else using the shared sceneShader sees depthWrite
            // true again. The full color mask is reset on the next line.
            sceneShader.depthWrite = true;
            this.modelBatch.setColorMask(true, true, true, true);
        }
    }

    @Override
    public void onRemove(Representation3D component) {
        @SuppressWarnings({ "unchecked" })
        SceneShaderNode attachment = (SceneShaderNode)((ListenerEntry)((Representation3D)component).attachments.get(SceneShaderRenderer.class));
        // Removes the node through attachment.listener, which is the renderer that created this
        // SceneShaderNode in onAdd.
        attachment.listener.sceneNodes.remove(attachment.value);
    }

    @Override
    public void onAdd(Representation3D component) {
        Representation3D representation = (Representation3D)component;
        @SuppressWarnings({ "unchecked" })
        SceneShaderNode node = new SceneShaderNode(this, representation);
        representation.attachments.put(SceneShaderRenderer.class, node);
    }

    @Override
    public void dispose() {
    }

    public static class SceneShaderNode extends ListenerEntry<Representation3D, SceneShaderRenderer> {
        public SceneShaderNode(SceneShaderRenderer l, Representation3D e) {
            super(l, e);
        }
    }
}
