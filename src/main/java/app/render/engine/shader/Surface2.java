package app.render.engine.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * The background surface: a screen-filling quad (positions in -1..1) shaded from
 * {@link #bottomColor} at the bottom to {@link #topColor} at the top, behind everything
 * (shaders/background).
 */
public class Surface2 extends InnerBaseShader {
    public final Color topColor = new Color(0.93f, 0.93f, 0.95f, 1f);
    public final Color bottomColor = new Color(0.72f, 0.72f, 0.76f, 1f);

    public Surface2() {
        register("u_topColor", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, topColor);
            }
        });
        register("u_bottomColor", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, bottomColor);
            }
        });
        init(ProgramSources.program("", "shaders/background.vert", "shaders/background.frag"), null);
    }

    @Override
    public void init() {
    }

    @Override
    public boolean canRender(final Renderable instance) {
        return true;
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // Drawn first and at the far plane: nothing is tested against it, nothing is hidden.
        context.setDepthTest(0);
        context.setDepthMask(false);
        context.setCullFace(0);
    }

    @Override
    public int compareTo(final Shader other) {
        return other == this ? 0 : 1;
    }
}
