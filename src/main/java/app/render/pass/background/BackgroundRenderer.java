/*
 * Draws an optional point-cloud entity before the main scene render, using an auxiliary batch and
 * one static set of shader settings. beforeRender does nothing until pointCloud is assigned.
 * dispose and release both detach every component from that entity and clear the field, so later
 * frames draw nothing.
 */
package app.render.pass.background;

import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.ComponentSystem;
import app.engine.ecs.Entity;
import app.geom.vector4.Color2;
import app.geom.vector4.Colors;
import app.render.scene.ModelRenderer;
import app.render.scene.ModelRenderer.RenderComponentBase;
import app.render.scene.Representation3D;
import app.input.ClickSettings;
import render.pbr.shaders.CursorUtils;
import app.graphics.batch.RenderContext2;
import app.gfx.pipeline.batch.AuxBatch;
import app.graphics.batch.renderer.AuxBatch.Kind;
import engine.collections.InnerArray;

public class BackgroundRenderer extends RenderComponentBase {
    public Entity pointCloud;
    public static final ShaderSettings shaderSettings = new ShaderSettings();

    public BackgroundRenderer(ModelRenderer m) {
        super(m);
    }

    @Override
    public void beforeRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
        // Skipped entirely when no point cloud is set, so the batch is never begun and its depth,
        // blend and stencil state stay untouched that frame.
        if (pointCloud != null) {
            auxBatch.begin(ctx);
            auxBatch.setupDepth();
            auxBatch.prepare();
            // The component stored under ModelRenderer.typeId is cast to Representation3D, so the
            // entity must hold one there for its model to be drawn.
            auxBatch.draw(((Representation3D) pointCloud.getComponent(ModelRenderer.typeId)).model, shaderSettings);
            auxBatch.end();
            // Runs after end(), so blend is restored and stencil set up only once the point cloud
            // has been drawn.
            auxBatch.restoreBlend();
            auxBatch.setupStencil();
        }
    }

    @Override
    public void afterRender(InnerArray<Representation3D> nodes, RenderContext2 ctx, boolean ignored) {
    }

    @Override
    public void onRemove(Representation3D component) {
        @SuppressWarnings({ "unchecked" })
        Representation3D object = (Representation3D)component;

    }

    @Override
    public void onAdd(Representation3D component) {
        @SuppressWarnings({ "unchecked" })
        Representation3D object = (Representation3D)component;
    }

    @Override
    public void dispose() {
        if (pointCloud != null) {
            ComponentRegistry.detachAll(pointCloud);
            pointCloud = null;
        }
    }
	
    public void release() {
        if (pointCloud != null) {
            ComponentRegistry.detachAll(pointCloud);
            pointCloud = null;
        }
    }
	
    /**
     * Settings passed to every point-cloud draw. Because the field holding them is static, all
     * BackgroundRenderer instances share this one object and its pointSize and material.
     */
    public static class ShaderSettings extends AuxBatch.Settings {
        public float pointSize;
        public final Color2 material = Colors.CYAN.copy();

        public ShaderSettings() {
            super(Kind.BACKGROUNDPOINTCLOUD_SHADER);
            // Point size is the click base size scaled by 0.006 and rounded up. For example, a
            // base size of 500 gives 3.0, and any positive base up to 166 gives 1.0.
            this.pointSize = (float)Math.ceil(((ClickSettings) CursorUtils.getClickSettings()).getBaseSize() * 0.006F);
        }
    }
}
