/*
 * Common contract of the scene and background renderers. prepare loads assets, begin opens a frame
 * with a camera and optionally an environment, render draws one target with a per-draw state, and
 * end closes the frame. The enable and disable pairs, setStencilFunc and setColorMask switch GL
 * state for the draws that follow. dispose comes from libGDX's Disposable.
 */
package app.graphics.batch.renderer;

import com.badlogic.gdx.utils.Disposable;

import app.graphics.batch.RenderContext2;
import app.render.component.ComponentSpec;
import app.render.light.CubemapAsset;
import app.render.shader.wrapper.RendererWrapper;

/**
 * Draws renderers between {@link #begin} and {@link #end}, with the GL state switches the render
 * passes use (depth, cull, stencil, colour mask).
 *
 * @param <Option> what each draw request carries
 */
public interface BatchRenderer<Option> extends Disposable {
    /** Loads what the renderer needs from the engine's assets, once before the first frame. */
    void prepare(ComponentSpec componentSpec);

    void begin(RenderContext2 renderContext);

    /** Begins with an environment (lighting) to draw in. */
    void begin(RenderContext2 renderContext, CubemapAsset environment);

    void render(RendererWrapper target, Object state);

    void end();

    void enableDepthTest();

    void disableDepthTest();

    void enableDepthMask();

    void disableDepthMask();

    void enableCullFace();

    void disableCullFace();

    void enableStencil();

    void disableStencil();

    void setStencilFunc(int ref, int mask);

    void setColorMask(boolean r, boolean g, boolean b, boolean a);
}
