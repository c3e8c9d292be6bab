/*
 * Shared base for the batch renderers. It owns a libGDX RenderContext and wraps fixed GL state
 * switches behind the BatchRenderer methods. In begin it checks the argument types before starting
 * the context. Subclasses call super.begin first and then start their own batch with the camera.
 */
package app.render.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.graphics.TypeMismatchException;
import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.BatchRenderer;
import app.render.light.CubemapAsset;
import app.render.model.option.RenderOption;

public abstract class BaseRenderer<Option> implements BatchRenderer<Option> {
    public final RenderContext renderContext;
    /**
     * Only the two-argument begin sets this. The single-argument begin keeps whatever option was
     * stored earlier, which is null before the first such call.
     */
    public RenderOption option;

    public BaseRenderer(RenderContext i3DRenderContext) {
        this.renderContext = i3DRenderContext;
    }

    @Override
    public void enableDepthMask() {
        Gdx.gl.glDepthMask(true);
    }

    @Override
    public void setStencilFunc(int ref, int mask) {
        Gdx.gl.glStencilFunc(519, ref, mask);
    }

    @Override
    public void setColorMask(boolean r, boolean g, boolean b, boolean a) {
        Gdx.gl20.glColorMask(r, g, b, a);
    }

    @Override
    public void disableCullFace() {
        // RenderContext treats 0 as off, so this disables culling through the context and keeps
        // its cached state in step. disableDepthTest relies on the same rule.
        this.renderContext.setCullFace(0);
    }

    @Override
    public void disableDepthTest() {
        this.renderContext.setDepthTest(0);
    }

    @Override
    public void enableStencil() {
        Gdx.gl.glEnable(2960);
        Gdx.gl.glStencilOp(7680, 7680, 7681);
        // A mask of 255 lets stencil writes reach the low eight bits of each stencil value.
        Gdx.gl.glStencilMask(255);
    }

    @Override
    public void disableStencil() {
        Gdx.gl.glDisable(2960);
    }

    @Override
    public void enableDepthTest() {
        this.renderContext.setDepthTest(515);
    }

    @Override
    public void disableDepthMask() {
        Gdx.gl.glDepthMask(false);
    }

    @Override
    public void enableCullFace() {
        this.renderContext.setCullFace(1029);
    }

    @Override
    public void begin(RenderContext2 renderContext, CubemapAsset option) {

        if (!(option instanceof RenderOption)) {
            throw new TypeMismatchException(this.getClass(), RenderOption.class);
        }

        this.option = (RenderOption) option;
        // RenderContext.begin resets its cached depth, blend and cull state. The enable and
        // disable helpers therefore only take effect when they are called after begin.
        this.renderContext.begin();
    }

    @Override
    public void begin(RenderContext2 renderContext) {

        if (!(renderContext instanceof CameraWrapper)) {
            throw new TypeMismatchException(this.getClass(), CameraWrapper.class);
        }

        this.renderContext.begin();
    }
}
