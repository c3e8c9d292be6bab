/*
 * Builds the frame's renderers from a component registry. The model renderer and the overlay come
 * from the registry, and each pass is constructed on the model renderer. Each frame clears colour,
 * depth and stencil, then draws the models and then the overlay on top, with the same camera.
 * Resizes reach both the model renderer and the overlay.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import app.engine.ecs.ComponentRegistry;
import app.graphics.batch.RenderContext2;
import app.render.pass.background.BackgroundRenderer;
import app.render.pass.highlight.HighlightRenderer;
import app.render.pass.highlight.SelectionRenderer;
import app.render.pass.outline.OutlineRenderer;
import app.render.pass.outline.SceneShaderRenderer;
import app.scene.widget.Scene2D;

/**
 * What draws the scene each frame: the model renderer and its passes, in the order they hook in
 * (background point cloud, highlight and selection stencils before the models; scene shader
 * alpha and outlines after them), then the texts and images on screen.
 */
public class RenderPipeline {
    public final ModelRenderer modelRenderer;
    public final BackgroundRenderer backgroundRenderer;
    public final HighlightRenderer highlightRenderer;
    public final SelectionRenderer selectionRenderer;
    public final SceneShaderRenderer sceneShaderRenderer;
    public final OutlineRenderer outlineRenderer;
    /** The texts and images drawn on screen over the scene. */
    public final Scene2D overlay;

    /** Takes the registry's model renderer, made if it is not yet. */
    public RenderPipeline(final ComponentRegistry registry) {
        // getOrCreateSystem returns the model renderer already registered, so every pipeline on
        // this registry shares it.
        this.modelRenderer = (ModelRenderer) registry.getOrCreateSystem(ModelRenderer.typeId);
        // Every pass is built on the model renderer taken above, so it must be fetched first.
        this.backgroundRenderer = new BackgroundRenderer(modelRenderer);
        this.highlightRenderer = new HighlightRenderer(modelRenderer);
        this.selectionRenderer = new SelectionRenderer(modelRenderer);
        this.sceneShaderRenderer = new SceneShaderRenderer(modelRenderer);
        this.outlineRenderer = new OutlineRenderer(modelRenderer);
        this.overlay = (Scene2D) registry.getOrCreateSystem(Scene2D.typeId);
    }

    /** Clears the frame and draws the scene through the camera. */
    public void render(final RenderContext2 camera) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // The stencil is cleared too, so the highlight and selection stencils of the last frame do
        // not mask this one.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        modelRenderer.render(camera, true);
        // Drawn after the models so the screen texts and images lie over the scene.
        overlay.render(camera, false);
    }

    public void resize(final int width, final int height) {
        modelRenderer.resize(width, height);
        overlay.resize(width, height);
    }
}
