/*
 * Holds shader source names, renderer quality, and GL depth and culling settings for one shader
 * setup.
 */
package app.render.shader.rule;

import com.badlogic.gdx.graphics.GL20;

import app.render.ServiceLocator;

public class ShaderConfig {

    public ServiceLocator.RendererQuality context;
    public String vertexShaderName;
    public String fragmentShaderName;
    /**
     * Defaults are depth test on, back faces culled, and depth passing when less or equal.
     */
    public boolean depthTest = true;
    public int cullFace = GL20.GL_BACK;
    public int depthFunc = GL20.GL_LEQUAL;

    public ShaderConfig(ServiceLocator.RendererQuality context, String vertexShaderName, String fragmentShaderName) {
        this.context = context;
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
    }
}
