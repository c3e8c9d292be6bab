/*
 * Wraps a ShaderModelRenderer with the calls a background pass makes: hand it the shared assets,
 * begin with a camera, switch on depth test, stencil and alpha blending, draw each model with its
 * Settings, then end. The batch owns the renderer and releases it in dispose. Blending is set
 * directly on GL rather than through the renderer, so prepare and restoreBlend must bracket the
 * blended draws.
 */
package app.gfx.pipeline.batch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Disposable;

import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.AuxBatch.Kind;
import app.graphics.batch.renderer.AuxBatch.Request;
import app.render.component.ComponentSpec;
import app.render.renderer.ShaderModelRenderer;
import app.render.shader.wrapper.RendererWrapper;

/**
 * The model renderer's batch for what stands behind the scene (camera picture, backdrop, point
 * cloud): draws through the {@link ShaderModelRenderer}, blended over what is already there.
 */
public class AuxBatch implements Disposable {
    public final ShaderModelRenderer renderer = new ShaderModelRenderer();
    /** The engine's shared assets the renderer reads from. */
    public ComponentSpec context;

    /** What a background draw is made with: the shader kind and its own values. */
    public static class Settings extends Request {
        public Settings(final Kind type) {
            super(type);
        }
    }

    /**
     * Preparing happens here, at once, so the context must be ready before it is set; setting it
     * again prepares the renderer again.
     */
    public void setContext(final ComponentSpec context) {
        this.context = context;
        renderer.prepare(context);
    }

    public void begin(final RenderContext2 renderContext) {
        renderer.begin(renderContext);
    }

    public void end() {
        renderer.end();
    }

    public void setupDepth() {
        renderer.enableDepthTest();
    }

    /** Points and pictures are blended by their alpha over what is drawn. */
    public void prepare() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // With this function a pixel of alpha 0.25 becomes a quarter of its own colour plus three
        // quarters of the colour beneath.
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** Ends the blending {@link #prepare()} turned on. */
    public void restoreBlend() {
        // Blending ends up off, whatever it was before prepare was called.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /** Gives the passes that follow the stencil they write into. */
    public void setupStencil() {
        renderer.enableStencil();
    }

    public void draw(final RendererWrapper model, final Settings settings) {
        // The settings go to the renderer unchanged, as the draw's state.
        renderer.render(model, settings);
    }

    @Override
    public void dispose() {
        renderer.dispose();
    }
}
