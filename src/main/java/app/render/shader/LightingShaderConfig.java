/*
 * Extends the shader config with light and bone counts, defaulting to two directional and five
 * point lights, with no spot lights or bones.
 */
package app.render.shader;

import app.render.ServiceLocator;
import app.render.shader.rule.ShaderConfig;

/**
 * A shader config for lit materials: how many lights of each kind, and bones, the shader is built
 * for.
 */
public class LightingShaderConfig extends ShaderConfig {
    public int numDirectionalLights = 2;
    public int numPointLights = 5;
    public int numSpotLights = 0;
    public int numBones = 0;

    public LightingShaderConfig(ServiceLocator.RendererQuality context, String vertexShaderName, String fragmentShaderName) {
        super(context, vertexShaderName, fragmentShaderName);
    }
}
