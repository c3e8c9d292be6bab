/*
 * Builds the GLSL #define prefix and binds material uniforms for materials that have no
 * MaterialType or whose shading mode is DEFAULT. canRender selects this provider. createPrefix
 * turns the config, vertex layout and material attributes into defines, which it appends after the
 * base prefix. begin registers the uniform setters on a fresh ShaderHolder. Factory gives
 * ShaderProviders a new provider for each renderable and config pair.
 */
package app.render.shader.provider2;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;

import app.render.model.scene.attribute.TextureRegionAttribute;
import app.render.shader.LightingShaderConfig;
import app.render.shader.rule.ShaderConfig;
import app.render.shader.uniform.MaterialUniforms;
import app.render.shader.uniform.ShaderHolder;
import common.text.StringBuilderUtils;
import core.material.MaterialType;

/** Shader provider for materials without a shading mode or with the default one. */
public class DefaultShaderProvider extends BaseShaderProvider {

    /**
     * Holds the registered uniform setters; it is null until begin runs and is replaced by a new
     * holder on each begin call.
     */
    public ShaderHolder hook;

    public DefaultShaderProvider(Renderable renderable, ShaderConfig config) {
        super(renderable, config);
    }

    @Override
    public String createPrefix(Renderable renderable, ShaderConfig config) {
        final Attributes attributes = attributesOf(renderable);
        final StringBuilder prefix = new StringBuilder("");
        final long vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

        // Compares exact classes, so a subclass of LightingShaderConfig gets no lighting, fog or
        // bone defines, like any other config.
        if (config.getClass() == LightingShaderConfig.class) {
            LightingShaderConfig lightingConfig = (LightingShaderConfig) config;
            // Lighting needs normals, or a tangent and binormal pair, as judged by hasMask, plus a
            // non-null environment; a mesh without them gets no lighting defines even under a
            // lighting config.
            if ((hasMask(vertexMask, Usage.Normal) || hasMask(vertexMask, Usage.Tangent | Usage.BiNormal)))
                if (renderable.environment != null && config.getClass() == LightingShaderConfig.class) {
                    prefix.append("#define lightingFlag\n");
                    prefix.append("#define ambientCubemapFlag\n");
                    // Light counts come from the config rather than the environment; for example
                    // numDirectionalLights 2 emits #define numDirectionalLights 2.
                    prefix.append("#define numDirectionalLights ").append(lightingConfig.numDirectionalLights).append("\n");
                    prefix.append("#define numPointLights ").append(lightingConfig.numPointLights).append("\n");
                    StringBuilderUtils.appendIntAndString(lightingConfig.numSpotLights, prefix.append("#define numSpotLights "), "\n");

                    // define fog blending factor computation
                    if (attributes.has(ColorAttribute.Fog)) {
                        // Fog is only checked inside the lit branch, so a mesh that gets no
                        // lighting defines never gets fogFlag either.
                        prefix.append("#define fogFlag\n");
                    }
                }

            // The bone count define needs bones on the renderable and a positive numBones,
            // independent of normals or environment, but still only under a lighting config.
            if (renderable.bones != null && lightingConfig.numBones > 0) {
                StringBuilderUtils.appendIntAndString(lightingConfig.numBones, prefix.append("#define numBones "), "\n");
            }

        }

        // The checks below are independent of each other, so one attribute can add more than one
        // define group, and an unrecognised type adds nothing.
        for (Attribute attribute : attributes) {
            if (attribute.type == BlendingAttribute.Type)
                prefix.append("#define blendedFlag\n");

            if (TextureAttribute.is(attribute.type)) {
                // Each texture attribute is expected to be a TextureRegionAttribute, whose name
                // forms the defines; for example, the name diffuse gives diffuseFlag plus
                // diffuseTexCoord followed by its uvIndex.
                TextureRegionAttribute texture = ((TextureRegionAttribute) attribute);
                prefix.append("#define ").append(texture.name).append("Flag\n");
                StringBuilderUtils.appendIntAndString(((TextureAttribute) attribute).uvIndex, prefix.append("#define ").append(texture.name).append("TexCoord"), "\n");
            }
            // Alpha mask uses fixed define names instead of name-based ones and takes its UV index
            // from the attribute.
            if (attribute.type == TextureRegionAttribute.alphaMask) {

                prefix.append("#define alphaMaskFlag\n");
                StringBuilderUtils.appendIntAndString(((TextureRegionAttribute) attribute).uvIndex, prefix.append("#define alphaMaskTexCoord"), "\n");
            }

            if (attribute.type == ColorAttribute.Diffuse)
                prefix.append("#define diffuseColorFlag\n");

            if (attribute.type == ColorAttribute.Specular)
                prefix.append("#define specularColorFlag\n");

            if (attribute.type == ColorAttribute.Emissive)
                prefix.append("#define emissiveColorFlag\n");

            if (attribute.type == ColorAttribute.Reflection)
                prefix.append("#define reflectionColorFlag\n");

            if (attribute.type == FloatAttribute.Shininess)
                prefix.append("#define shininessFlag\n");

            if (attribute.type == FloatAttribute.AlphaTest)
                prefix.append("#define alphaTestFlag\n");
        }
        // The base class prefix comes first, then the defines built here.
        return super.createPrefix(renderable, config) + prefix.toString();
    }

    @Override
    public boolean canRender(Renderable renderable) {
        // This is null when the material has no MaterialType attribute, which this provider treats
        // the same as DEFAULT mode.
        final MaterialType materialType = (MaterialType) renderable.material.get(MaterialType.TYPE);

        // Because && stops at the first false, the base class checks only run once the shading
        // mode has matched.
        return (materialType == null || materialType.shadingMode == MaterialType.ShadingMode.DEFAULT) && super.canRender(renderable);
    }

    @Override
    public void begin(Renderable renderable, ShaderConfig config, ShaderProgram program) {
        // Base setup runs before the holder is created from this provider.
        super.begin(renderable, config, program);
        hook = new ShaderHolder(this);
        // Each register call pairs a uniform with its setter. They cover shininess; color, texture
        // and UV transform for diffuse, specular, emissive and reflection; and texture and UV
        // transform for normal, second normal, ambient and alpha mask.
        hook.shader.register(MaterialUniforms.shininess, MaterialUniforms.shininessSetter);
        hook.shader.register(MaterialUniforms.diffuseColor, MaterialUniforms.diffuseColorSetter);
        hook.shader.register(MaterialUniforms.diffuseTexture, MaterialUniforms.diffuseTextureSetter);
        hook.shader.register(MaterialUniforms.diffuseUvTransform, MaterialUniforms.diffuseUvSetter);
        hook.shader.register(MaterialUniforms.specularColor, MaterialUniforms.specularColorSetter);
        hook.shader.register(MaterialUniforms.specularTexture, MaterialUniforms.specularTextureSetter);
        hook.shader.register(MaterialUniforms.specularUvTransform, MaterialUniforms.specularUvSetter);
        hook.shader.register(MaterialUniforms.emissiveColor, MaterialUniforms.emissiveColorSetter);
        hook.shader.register(MaterialUniforms.emissiveTexture, MaterialUniforms.emissiveTextureSetter);
        hook.shader.register(MaterialUniforms.emissiveUvTransform, MaterialUniforms.emissiveUvSetter);
        hook.shader.register(MaterialUniforms.reflectionColor, MaterialUniforms.reflectionColorSetter);
        hook.shader.register(MaterialUniforms.reflectionTexture, MaterialUniforms.reflectionTextureSetter);
        hook.shader.register(MaterialUniforms.reflectionUvTransform, MaterialUniforms.reflectionUvSetter);
        hook.shader.register(MaterialUniforms.normalTexture, MaterialUniforms.normalTextureSetter);
        hook.shader.register(MaterialUniforms.normalUvTransform, MaterialUniforms.normalUvSetter);
        hook.shader.register(MaterialUniforms.secondNormalTexture, MaterialUniforms.secondNormalTextureSetter);
        hook.shader.register(MaterialUniforms.secondNormalUvTransform, MaterialUniforms.secondNormalUvSetter);
        hook.shader.register(MaterialUniforms.ambientTexture, MaterialUniforms.ambientTextureSetter);
        hook.shader.register(MaterialUniforms.ambientUvTransform, MaterialUniforms.ambientUvSetter);
        hook.shader.register(MaterialUniforms.alphaMask, MaterialUniforms.alphaMaskSetter);
        hook.shader.register(MaterialUniforms.alphaMaskUvTransform, MaterialUniforms.alphaMaskUvSetter);
        // Texture rotation comes from a different MaterialUniforms class in package
        // shader.material.uniforms, so it is written out in full.
        hook.shader.register(shader.material.uniforms.MaterialUniforms.textureRotation, shader.material.uniforms.MaterialUniforms.textureRotationSetter);
    }

    /** Creates {@link DefaultShaderProvider} instances. */
    public static class Factory implements ShaderProviders.Factory {

        /**
         * Returns a new provider on every call, with no caching.
         */
        @Override
        public BaseShaderProvider create(Renderable renderable, ShaderConfig config) {
            return new DefaultShaderProvider(renderable, config);
        }
    }

}
