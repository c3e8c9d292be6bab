package app.render.shader.rule;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Decides which shaders may be used and applies their state.
 */
public interface ShaderFilter {
    /**
     * @param shader the candidate shader
     * @param shaderInstIndex the index of the custom shader to render
     * @return true to accept the shader, false otherwise
     */
    boolean accepts(InnerBaseShader shader, int shaderInstIndex);

    /**
     * Applies the state required for the renderable to the shader.
     * @param shader the shader
     * @param shaderInstIndex the index of the custom shader to render
     * @param renderable the renderable
     * @param combinedAttributes the combined attributes of the renderable
     */
    void applyState(InnerBaseShader shader, int shaderInstIndex, Renderable renderable, Attributes combinedAttributes);
}
