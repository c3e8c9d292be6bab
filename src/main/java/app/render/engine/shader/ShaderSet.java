package app.render.engine.shader;

import com.badlogic.gdx.utils.Disposable;

/**
 * The shaders a renderer draws scene models with; disposing it releases their programs.
 */
public interface ShaderSet extends Disposable {
}
