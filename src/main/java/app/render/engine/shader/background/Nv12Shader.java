/*
 * Binds the luma plane from the quad's diffuse texture and the interleaved chroma plane from its
 * specular texture, then compiles camera_nv12.frag.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/** Draws a camera picture in NV12: a luma plane and a plane of interleaved chroma. */
public class Nv12Shader extends CameraPictureShader {
    public Nv12Shader() {
        registerPlane("u_yTexture", TextureAttribute.Diffuse);
        registerPlane("u_uvTexture", TextureAttribute.Specular);
        compile("shaders/camera_nv12.frag");
    }
}
