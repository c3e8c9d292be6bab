/*
 * Holds the factory interface through which scene shaders of each kind are created; the class
 * itself cannot be instantiated.
 */
package app.render.shader.provider2;

import com.badlogic.gdx.graphics.g3d.Renderable;

import app.render.shader.rule.ShaderConfig;

/**
 * How scene shaders of each kind are made.
 */
public final class ShaderProviders {

    /** Makes the shader of one kind for a renderable from a config. */
    public interface Factory {
        /**
         * Builds a shader for the renderable from the config; the renderable may be null, as
         * BaseShaderProvider allows.
         */
        BaseShaderProvider create(Renderable renderable, ShaderConfig config);
    }

    private ShaderProviders() {
    }
}
