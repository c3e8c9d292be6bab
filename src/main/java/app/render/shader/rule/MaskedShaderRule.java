/*
 * Accepts a shader for a renderable when the material and environment bit masks contain the
 * required bits; a null renderable, material or environment counts as mask 0.
 */
package app.render.shader.rule;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Checks the bitmask against the material and environment bitmask to determine whether the shader is allowed for the renderable
 */
public class MaskedShaderRule implements RenderableShaderFilter {

    public final String name;
    public final long requiredMaterialMask;
    public final long requiredEnvironmentMask;
    public final long requiredMask;

    public MaskedShaderRule(String name) {
        this.name = name;
        requiredMaterialMask = 0L;
        requiredEnvironmentMask = 0L;
        requiredMask = 0L;
    }

    public MaskedShaderRule(String name, final long requiredMask) {
        this.name = name;
        requiredMaterialMask = 0L;
        requiredEnvironmentMask = 0L;
        this.requiredMask = requiredMask;
    }

    @Override
    public boolean accepts(InnerBaseShader shader, int shaderInstIndex, Renderable renderable) {
        long materialMask = renderable != null && renderable.material != null ? renderable.material.getMask() : 0;
        long environmentMask = renderable != null && renderable.environment != null ? renderable.environment.getMask() : 0;
        // Both constructors set the material and environment masks to 0, so only requiredMask
        // decides. For example, requiredMask 0b110 with material 0b010 and environment 0b100 ORs
        // to 0b110 and passes, while material alone gives 0b010 and fails.
        return
            (materialMask & requiredMaterialMask) == requiredMaterialMask &&
            (environmentMask & requiredEnvironmentMask) == requiredEnvironmentMask &&
            ((materialMask | (environmentMask)) & requiredMask) == requiredMask;
    }
}
