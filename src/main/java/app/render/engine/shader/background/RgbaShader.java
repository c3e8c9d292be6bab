/*
 * Binds the single RGBA plane from the quad's diffuse texture and compiles camera_rgba.frag.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/** Draws a camera picture held in one RGBA texture. */
public class RgbaShader extends CameraPictureShader {
    public RgbaShader() {
        registerPlane("u_rgbaTexture", TextureAttribute.Diffuse);
        compile("shaders/camera_rgba.frag");
    }
}
