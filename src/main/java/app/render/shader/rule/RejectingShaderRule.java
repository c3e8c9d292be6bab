package app.render.shader.rule;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Rejects every shader, so implementations do not need to override {@link #accepts}.
 */
public abstract class RejectingShaderRule implements ShaderFilter {

    /**
     * Ignores both arguments; subclasses still implement applyState from ShaderFilter.
     */
    @Override
    public boolean accepts(InnerBaseShader shader, int shaderInstIndex) {
        return false;
    }
}
