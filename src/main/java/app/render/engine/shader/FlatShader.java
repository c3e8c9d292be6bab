/*
 * Draws renderables in one colour through a single GLSL program, whose vertex stage is also given
 * a width to push vertices out by. The constructor registers four uniforms, then compiles the
 * program. Two uniforms come from shared setters for the camera and world transforms. The other
 * two read this instance's color and outlineWidth each time they are set, so changing either field
 * needs no new registration. begin then sets depth and blending for each pass.
 */
package app.render.engine.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.uniform.TransformUniforms;

/**
 * Draws models in one colour, optionally pushed out along their normals by
 * {@link #outlineWidth} (models without normals are drawn as they are).
 */
class FlatShader extends InnerBaseShader {
    public final Color color;
    public float outlineWidth;

    FlatShader(final String vertexName, final String fragmentName, final Color color) {
        this.color = color;
        register("u_projViewTrans", DefaultShader.Setters.projViewTrans);
        register(TransformUniforms.worldTransform, TransformUniforms.worldTransformSetter);
        register("u_color", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, FlatShader.this.color);
            }
        });
        register("u_outlineWidth", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, FlatShader.this.outlineWidth);
            }
        });
        // Compiled once with normalFlag always defined, not with defines taken from a renderable;
        // init is given no renderable.
        init(ProgramSources.program("#define normalFlag\n", vertexName, fragmentName), null);
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // LEQUAL lets a fragment at exactly the stored depth pass, so a model drawn again over its
        // own depth still shows.
        context.setDepthTest(GL20.GL_LEQUAL);
        // Blending is on only for a colour with alpha below 1: alpha 0.5 mixes the colour half
        // over what is drawn, while alpha 1 writes it outright.
        context.setBlending(color.a < 1f, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void dispose() {
        // This class compiled the program through ProgramSources, so it disposes it here, before
        // the base class's own clean-up.
        program.dispose();
        super.dispose();
    }
}
