/*
 * Draws the AR camera picture from an external GL texture whose name the caller gives. The one
 * uniform's setter binds that texture to unit 0 and points the sampler there. The fragment shader
 * is compiled after the setter is registered.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;

/**
 * Draws the camera picture of the AR session, which the session writes into its own external GL
 * texture. The renderer's texture binder leaves unit 0 free, so that texture is bound there.
 */
public class ArShader extends CameraPictureShader {
    /** GL_TEXTURE_EXTERNAL_OES, the target of the session's camera texture. */
    private static final int TEXTURE_EXTERNAL = 0x8D65;
    /** The GL name of the session's camera texture. */
    public int textureId;

    public ArShader(final int textureId) {
        this.textureId = textureId;
        register("u_cameraTexture", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
                Gdx.gl.glBindTexture(TEXTURE_EXTERNAL, ArShader.this.textureId);
                // The sampler takes the unit number 0, not the texture's GL name.
                shader.set(inputID, 0);
            }
        });
        // compile comes after register, as CameraPictureShader.compile requires.
        compile("shaders/camera_ar.frag");
    }
}
