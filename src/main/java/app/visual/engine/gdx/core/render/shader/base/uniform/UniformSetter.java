/*
 * The contract of a shader filter that can also write one uniform's value for a renderable, given
 * the shader, the uniform's index and the combined attributes.
 */
package app.visual.engine.gdx.core.render.shader.base.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.rule.ShaderFilter;

/**
 * Fills one uniform of a shader for a renderable.
 */
public interface UniformSetter extends ShaderFilter {

    void set(InnerBaseShader shader, int uniform, Renderable renderable, Attributes combined);
}
