/*
 * Draws a background quad in a vertical gradient between two colours. It also holds SurfaceStyle,
 * the per-object settings of surfaces tied to GRADIANT_SHADER. The constructor registers one
 * uniform per colour, each reading its field when set, then compiles shaders/background with no
 * defines. begin turns off depth test, depth writes and culling.
 */
package app.render.engine.shader;

import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import app.graphics.batch.renderer.ShaderBatch.ShaderType;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * The background surface: a screen-filling quad (positions in -1..1) shaded from
 * {@link #bottomColor} at the bottom to {@link #topColor} at the top, behind everything
 * (shaders/background).
 */
public class Surface2 extends InnerBaseShader {
    /**
     * The references are final but the components are not; changing them changes the gradient,
     * since the setters read them when they run.
     */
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
        // No defines, so the program has one fixed set of inputs.
        init(ProgramSources.program("", "shaders/background.vert", "shaders/background.frag"), null);
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // Drawn first and at the far plane: nothing is tested against it, nothing is hidden.
        context.setDepthTest(0);
        context.setDepthMask(false);
        // With culling off, the quad shows whatever the winding of its vertices.
        context.setCullFace(0);
    }

    /**
     * How a surface drawn with this shader looks on one object (a floor grid, an animated
     * texture): its texture scrolled by {@link #offset} and repeated {@link #uv} times, its
     * opacity, whether it is flipped, and the grid's {@link #origin} and {@link #scale} when it is
     * not {@link #tiled}.
     */
    public static class SurfaceStyle extends ShaderAttribute {
        /**
         * Zero by default, so the texture starts unscrolled.
         */
        public Vector32 offset = new Vector32(0f);
        public float opacity = 1f;
        public boolean flipped;
        /**
         * By default the texture is repeated once in each direction.
         */
        public Vector22 uv = new Vector22(1f, 1f);
        public Vector32 origin = new Vector32(0f);
        public float scale = 1f;
        /**
         * origin and scale apply only when this is false.
         */
        public boolean tiled = true;

        public SurfaceStyle() {
            // Passes GRADIANT_SHADER to ShaderAttribute as the shader type this style belongs to.
            super(ShaderType.GRADIANT_SHADER);
        }
    }
}
