/*
 * Wraps one InnerBaseShader in a public, reassignable field so holders of this object can share
 * it.
 */
package app.render.shader.uniform;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class ShaderBinding {
    public InnerBaseShader shader;

    public ShaderBinding(final InnerBaseShader s) {
        this.shader = s;
    }
}
