package app.render.shader.rule;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Accepts every shader, so implementations do not need to override {@link #accepts}.
 */
public abstract class AcceptingShaderRule implements ShaderFilter {
    /**
     * Subclasses still implement applyState; only the acceptance check is fixed here.
     */
    @Override
    public boolean accepts(InnerBaseShader shader, int shaderInstIndex) {
        return true;
    }
}
