/*
 * Maps each material variant to two things: a ConfigSource in configSet that builds the variant's
 * ShaderConfig for a quality level, and, in the static builders map, the factory of the shader
 * provider that turns such a config into a shader. DEFAULT and LAMBERT are filled in for both, and
 * a variant absent from builders falls back to the default shader. The factory also owns one
 * shadow shader for every part whose material id is Material__Shadow. Disposing the factory
 * disposes only that shader.
 */
package app.render.engine.shader.scene;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.EnumMap;
import java.util.Map;

import app.render.ServiceLocator;
import app.render.engine.shader.ShaderSet;
import app.render.material.ModelShaderAttribute;
import app.render.shader.LightingShaderConfig;
import app.render.shader.provider2.BaseShaderProvider;
import app.render.shader.provider2.DefaultShaderProvider;
import app.render.shader.provider2.LambertShaderProvider;
import app.render.shader.provider2.ShaderProviders;
import app.render.shader.rule.ShaderConfig;

/**
 * Makes the shaders of scene models: per material shader variant, a config (which GLSL files,
 * which depth and cull state) for the current quality and the shader provider that compiles it
 * for a renderable; plus the one shadow shader that every "Material__Shadow" part shares.
 * The GLSL files are under the app's assets, in shaders/.
 */
public class ShaderFactory implements ShaderSet {

    /** Makes the config of a variant for a quality level. */
    public interface ConfigSource {
        /**
         * Called with the renderer's quality, so one variant can get different configs at
         * different qualities.
         */
        ShaderConfig create(ServiceLocator.RendererQuality quality);
    }

    /** The config of each variant that has a shader. */
    public static class ConfigSet {
        /**
         * Being an EnumMap, it holds at most one source per variant.
         */
        public final Map<ModelShaderAttribute.Variant, ConfigSource> configs =
                new EnumMap<>(ModelShaderAttribute.Variant.class);
    }

    /** Variants missing here are drawn with the default shader. */
    public static final Map<ModelShaderAttribute.Variant, ShaderProviders.Factory> builders =
            new EnumMap<>(ModelShaderAttribute.Variant.class);

    static {
        // The map is static, so every ShaderFactory shares it and its entries.
        builders.put(ModelShaderAttribute.Variant.DEFAULT, new DefaultShaderProvider.Factory());
        builders.put(ModelShaderAttribute.Variant.LAMBERT, new LambertShaderProvider.Factory());
    }

    public final ConfigSet configSet = new ConfigSet();
    /**
     * Shadow planes are transparent and lie on the floor: drawn without culling and without
     * writing depth (its render turns depth writes off for blended parts), so they never hide a
     * model.
     */
    public final Shader shadowShader;

    public ShaderFactory() {
        // DEFAULT and LAMBERT use the same GLSL files; what sets them apart is the provider
        // factory each has in builders.
        configSet.configs.put(ModelShaderAttribute.Variant.DEFAULT,
                quality -> new LightingShaderConfig(quality, "shaders/default.vert", "shaders/default.frag"));
        configSet.configs.put(ModelShaderAttribute.Variant.LAMBERT,
                quality -> new LightingShaderConfig(quality, "shaders/default.vert", "shaders/default.frag"));
        // The shadow config is fixed at HIGH quality, whatever quality the renderer runs at.
        final ShaderConfig shadow = new ShaderConfig(ServiceLocator.RendererQuality.HIGH,
                "shaders/shadow.vert", "shaders/shadow.frag");
        // No culling, so a shadow plane is drawn whichever side faces the camera.
        shadow.cullFace = GL20.GL_NONE;
        this.shadowShader = new ShadowShader(shadow);
    }

    @Override
    public void dispose() {
        // Only the shadow shader is disposed; configSet holds config sources, not compiled
        // programs.
        shadowShader.dispose();
    }

    /**
     * The shared shadow shader: built once for any shadow part, so its program has the texture
     * and coordinates every shadow plane has.
     */
    private static final class ShadowShader extends BaseShaderProvider {
        ShadowShader(final ShaderConfig config) {
            super(null, config);
        }

        @Override
        public String createPrefix(final Renderable renderable, final ShaderConfig config) {
            // Both defines are added after the base prefix for every shadow part, so all parts
            // share one program with a diffuse texture and texture coordinates.
            return super.createPrefix(renderable, config) + "#define texCoord0Flag\n#define diffuseTextureFlag\n";
        }

        @Override
        public void begin(final Renderable renderable, final ShaderConfig config, final ShaderProgram program) {
            super.begin(renderable, config, program);
            // Registered without a material mask, since one shader serves every shadow part.
            register("u_diffuseTexture", new LocalSetter() {
                @Override
                public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                    final TextureAttribute texture = (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
                    // A shadow part with no diffuse texture leaves the sampler unset instead of
                    // throwing.
                    if (texture != null) shader.set(inputID, shader.context.textureBinder.bind(texture.textureDescription));
                }
            });
        }

        @Override
        public boolean canRender(final Renderable renderable) {
            // A null material or any other id gives false, so only parts with exactly this id
            // reach this shader.
            return renderable.material != null && "Material__Shadow".equals(renderable.material.id);
        }
    }
}
