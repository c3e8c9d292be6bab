/*
 * Binds the luma plane from the quad's diffuse texture and the two chroma planes from its specular
 * and bump textures, then compiles camera_yv12.frag.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/** Draws a camera picture in YV12: a luma plane and one plane for each chroma. */
public class Yv12Shader extends CameraPictureShader {
    public Yv12Shader() {
        registerPlane("u_yTexture", TextureAttribute.Diffuse);
        registerPlane("u_uTexture", TextureAttribute.Specular);
        registerPlane("u_vTexture", TextureAttribute.Bump);
        compile("shaders/camera_yv12.frag");
    }
}
