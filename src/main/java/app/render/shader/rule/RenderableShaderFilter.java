package app.render.shader.rule;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Like the ShaderFilter check, but also given the renderable, so acceptance can depend on its
 * material and environment.
 */
public interface RenderableShaderFilter {

    /**
     * @param shader the candidate shader
     * @param shaderInstIndex the index of the custom shader to render
     * @param renderable the renderable to be rendered by the shader
     * @return true to accept the renderable using the shader, false otherwise
     */
    boolean accepts(InnerBaseShader shader, int shaderInstIndex, Renderable renderable);
}
