/*
 * Keeps a single InnerBaseShader in a public mutable field that callers read or replace.
 */
package app.render.shader.uniform;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class ShaderHolder {
    public InnerBaseShader shader;

    public ShaderHolder(final InnerBaseShader shader) {
        this.shader = shader;
    }
}
