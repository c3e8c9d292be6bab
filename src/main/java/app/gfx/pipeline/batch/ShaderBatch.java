/*
 * Wraps a SceneRenderer so render passes can draw scene models and switch GL state between them. A
 * frame is begun with or without an environment; then each pass sets its state (setupStencil,
 * setupDepth, setupOutline, setColorMask, setBlend), draws models with a ShaderAttribute and calls
 * endPass before the next pass changes state. State persists across calls until something changes
 * it: reset gives the default, and finish puts back what later passes expect. The batch owns the
 * renderer and disposes it.
 */
package app.gfx.pipeline.batch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Disposable;

import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import app.graphics.batch.renderer.ShaderBatch.ShaderType;
import app.render.component.ComponentSpec;
import app.render.light.CubemapAsset;
import app.render.renderer.SceneRenderer;
import app.render.shader.wrapper.RendererWrapper;
import engine.collections.InnerArray;

/**
 * The model renderer's batch: draws scene models through the {@link SceneRenderer} in passes, each
 * pass first choosing the GL state it needs (stencil, depth, culling, colour mask, blending).
 * A frame goes begin, passes, end; {@link #finish()} puts the shared state back after a pass group
 * so the passes that follow start from it.
 */
public class ShaderBatch implements Disposable {
    public final SceneRenderer renderer = new SceneRenderer();
    /** The engine's shared assets the renderer's shaders read their textures from. */
    public ComponentSpec context;

    public void setContext(final ComponentSpec context) {
        // Only stored: the shaders receive it in bindShaders, so it must be set before that call.
        this.context = context;
    }

    /** Begins a frame lit by the environment. */
    public void begin(final RenderContext2 renderContext, final CubemapAsset environment) {
        renderer.begin(renderContext, environment);
    }

    public void begin(final RenderContext2 renderContext) {
        renderer.begin(renderContext);
    }

    /** Begins the debug pass, from the default state. */
    public void beginDebugPass(final RenderContext2 renderContext) {
        renderer.begin(renderContext);
        // Reset right after begin, so debug draws do not inherit the stencil, depth or culling a
        // previous pass left on.
        reset();
    }

    public void end() {
        renderer.end();
    }

    /** The default state: depth tested and written, back faces culled, no stencil. */
    public void reset() {
        // Unlike finish, this turns depth testing on and leaves the colour mask and blending
        // alone.
        renderer.enableDepthTest();
        renderer.enableDepthMask();
        renderer.enableCullFace();
        renderer.disableStencil();
    }

    /** Makes sure the shaders have the shared textures they read (loaded once). */
    public void bindShaders() {
        renderer.prepare(context);
    }

    /** Opens a pass of the main frame: models write depth. */
    public void beginPass() {
        // Both pass openers only turn depth writes back on, undoing a prior setupOutline; stencil,
        // culling and blending stay as they were.
        renderer.enableDepthMask();
    }

    /** Opens a pass of a render pass (highlight, selection, outline...): models write depth. */
    public void startPass() {
        // Same effect as beginPass.
        renderer.enableDepthMask();
    }

    /** Closes a pass: what it queued is drawn now, before the state changes for the next one. */
    public void endPass() {
        flush();
    }

    /** Draws the models queued so far. */
    public void flush() {
        // Goes straight to the renderer's scene batch; endPass makes the same call.
        renderer.sceneBatch.flush();
    }

    /** Puts back the state shared by every pass: no stencil, depth written, all colours written, no blending. */
    public void finish() {
        // Culling is turned back on too, while depth testing is left as the last pass set it.
        renderer.disableStencil();
        renderer.enableDepthMask();
        renderer.enableCullFace();
        renderer.setColorMask(true, true, true, true);
        // Blending is switched on GL directly, the same way setBlend turns it on.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /** Models write the stencil bits their attribute gives. */
    public void setupStencil() {
        renderer.enableStencil();
    }

    public void setupDepth() {
        renderer.enableDepthTest();
    }

    public void setupCull() {
        renderer.enableCullFace();
    }

    /** Outlines are drawn on both faces and leave the depth buffer as it is. */
    public void setupOutline() {
        // Both stay in force until setupCull, a beginPass or startPass, or finish turns them back
        // on.
        renderer.disableCullFace();
        renderer.disableDepthMask();
    }

    public void setColorMask(final boolean r, final boolean g, final boolean b, final boolean a) {
        renderer.setColorMask(r, g, b, a);
    }

    /** Blends with the given GL source and destination factors. */
    public void setBlend(final int source, final int destination) {
        // Blending stays on for every later draw until finish turns it off; for example GL_ONE
        // with GL_ONE adds the colour to what is already there.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(source, destination);
    }

    /** Draws a model with the attribute's shader; a disabled attribute draws nothing. */
    public void apply(final RendererWrapper model, final ShaderAttribute attribute) {
        // Same as draw, with the enabled and depthWrite checks.
        draw(model, attribute);
    }

    /**
     * Draws a model with the attribute's shader; a disabled attribute draws nothing, and one that
     * does not write depth leaves the depth buffer as it is.
     */
    public void draw(final RendererWrapper model, final ShaderAttribute attribute) {
        if (attribute.enabled) {
            // Depth writing is turned off for this draw only; afterwards it is on, whatever it was
            // before the call.
            if (!attribute.depthWrite) renderer.disableDepthMask();
            renderer.renderShader(model, attribute.type, attribute);
            if (!attribute.depthWrite) renderer.enableDepthMask();
        }
    }

    /** Draws the named nodes of a model with the given shader. */
    public void drawWithTags(final RendererWrapper model, final ShaderType type, final ShaderAttribute attribute, final InnerArray<String> tags) {
        // Unlike draw, enabled and depthWrite are not checked here, and the shader comes from type
        // rather than from attribute.type.
        renderer.renderWithShader(model, type, attribute, tags);
    }

    /** Draws a whole model with the given shader, for its outline. */
    public void drawOutlined(final RendererWrapper model, final ShaderType type, final ShaderAttribute attribute) {
        // Also skips the enabled and depthWrite checks, drawing every call with the given type.
        renderer.renderShader(model, type, attribute);
    }

    @Override
    public void dispose() {
        renderer.dispose();
    }
}
