/*
 * A base for uniform setters that turns the rule's per-renderable applyState step into a call to
 * set. Subclasses write only set.
 */
package app.visual.engine.gdx.core.render.shader.base.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.rule.RejectingShaderRule;

/**
 * A setter run for every renderable (never once per frame), which only has to say what it sets.
 */
public abstract class AbstractUniformSetter extends RejectingShaderRule implements UniformSetter {

    /**
     * shaderInstIndex is handed on unchanged as set's uniform parameter.
     */
    @Override
    public void applyState(InnerBaseShader shader, int shaderInstIndex, Renderable renderable, Attributes combinedAttributes) {
        set(shader, shaderInstIndex, renderable, combinedAttributes);
    }
}
