/*
 * Compiles shaders/backdrop with texture coordinates always on. The world and camera transforms
 * come from libGDX's default setters. The diffuse colour and diffuse texture are set per
 * renderable from its material. begin sets normal opaque state, so a backdrop, unlike the camera
 * picture, hides other models and can be hidden by them.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.engine.shader.ProgramSources;

/**
 * Draws a backdrop model placed in the world, without lighting: its diffuse texture tinted by its
 * diffuse colour (white when it has none). The backdrop's texture coordinates are assumed, as
 * every backdrop model has them.
 */
public class Shader3d extends InnerBaseShader {

    public Shader3d() {
        register("u_projViewTrans", DefaultShader.Setters.projViewTrans);
        register("u_worldTrans", DefaultShader.Setters.worldTrans);
        register("u_diffuseColor", new LocalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                // A material with no diffuse colour gets white.
                final ColorAttribute color = (ColorAttribute) combinedAttributes.get(ColorAttribute.Diffuse);
                shader.set(inputID, color == null ? Color.WHITE : color.color);
            }
        });
        register("u_diffuseTexture", new LocalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                // There is no fallback here: a material with no diffuse texture leaves texture
                // null, and the next line throws.
                final TextureAttribute texture = (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
                shader.set(inputID, shader.context.textureBinder.bind(texture.textureDescription));
            }
        });
        // texCoord0Flag is defined always, because every backdrop is taken to have texture
        // coordinates.
        init(ProgramSources.program("#define texCoord0Flag\n", "shaders/backdrop.vert", "shaders/backdrop.frag"), null);
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setDepthMask(true);
        // Back faces are culled, so only the side facing the camera is drawn.
        context.setCullFace(GL20.GL_BACK);
    }
}
