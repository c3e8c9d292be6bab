/*
 * Builds the GLSL #define prefix and binds material uniforms for renderables whose MaterialType
 * has LAMBERT shading mode. canRender selects the provider. createPrefix adds lighting, fog and
 * bone defines under a lighting config, then per-attribute defines after the base prefix. begin
 * hands uniform registration to a fresh MaterialUniformBinder. Compared with the default provider,
 * it emits no specular, reflection or shininess defines and adds diffuseCoeffFlag.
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

import app.render.model.scene.attribute.FloatAttribute2;
import app.render.model.scene.attribute.TextureRegionAttribute;
import app.render.shader.LightingShaderConfig;
import app.render.shader.rule.ShaderConfig;
import common.text.StringBuilderUtils;
import core.material.MaterialType;
import shader.material.uniforms.MaterialUniformBinder;

public class LambertShaderProvider extends BaseShaderProvider {

    /**
     * The binder for this provider's uniforms; it is null until begin and is replaced on each
     * begin call.
     */
    public MaterialUniformBinder hook;

    public LambertShaderProvider(Renderable renderable, ShaderConfig config) {
        super(renderable, config);
    }

    @Override
    public String createPrefix(Renderable renderable, ShaderConfig config) {
        final Attributes attributes = attributesOf(renderable);
        final StringBuilder prefix = new StringBuilder("");
        final long vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

        // Exact class match, so subclasses of LightingShaderConfig get no lighting, fog or bone
        // defines.
        if (config.getClass() == LightingShaderConfig.class) {
            LightingShaderConfig lightingConfig = (LightingShaderConfig) config;
            // Lighting defines need normals, or a tangent with a binormal, as judged by hasMask,
            // and also a non-null environment.
            if ((hasMask(vertexMask, Usage.Normal) || hasMask(vertexMask, Usage.Tangent | Usage.BiNormal)))
                if (renderable.environment != null && config.getClass() == LightingShaderConfig.class) {
                    prefix.append("#define lightingFlag\n");
                    prefix.append("#define ambientCubemapFlag\n");
                    prefix.append("#define numDirectionalLights ").append(lightingConfig.numDirectionalLights).append("\n");
                    prefix.append("#define numPointLights ").append(lightingConfig.numPointLights).append("\n");
                    StringBuilderUtils.appendIntAndString(lightingConfig.numSpotLights, prefix.append("#define numSpotLights "), "\n");

                    // define fog blending factor computation
                    if (attributes.has(ColorAttribute.Fog)) {
                        prefix.append("#define fogFlag\n");
                    }
                }

            // The bone count define needs bones on the renderable and numBones above zero,
            // whatever the normals or environment.
            if (renderable.bones != null && lightingConfig.numBones > 0) {
                StringBuilderUtils.appendIntAndString(lightingConfig.numBones, prefix.append("#define numBones "), "\n");
            }

        }

        for (Attribute attribute : attributes) {
            if (attribute.type == BlendingAttribute.Type)
                prefix.append("#define blendedFlag\n");

            if (TextureAttribute.is(attribute.type)) {
                // Each texture attribute must be a TextureRegionAttribute; its name builds the
                // defines, so the name diffuse gives diffuseFlag and a diffuseTexCoord define with
                // the uvIndex appended.
                TextureRegionAttribute texture = ((TextureRegionAttribute) attribute);
                prefix.append("#define ").append(texture.name).append("Flag\n");
                StringBuilderUtils.appendIntAndString(((TextureAttribute) attribute).uvIndex, prefix.append("#define ").append(texture.name).append("TexCoord"), "\n");
            }
            if (attribute.type == TextureRegionAttribute.alphaMask) {

                prefix.append("#define alphaMaskFlag\n");
                StringBuilderUtils.appendIntAndString(((TextureRegionAttribute) attribute).uvIndex, prefix.append("#define alphaMaskTexCoord"), "\n");
            }

            if (attribute.type == ColorAttribute.Diffuse)
                prefix.append("#define diffuseColorFlag\n");

            if (attribute.type == ColorAttribute.Emissive)
                prefix.append("#define emissiveColorFlag\n");

            if (attribute.type == FloatAttribute.AlphaTest)
                prefix.append("#define alphaTestFlag\n");

            // A diffuse coefficient flag that the default provider does not emit.
            if (attribute.type == FloatAttribute2.diffuseCoeff)
                prefix.append("#define diffuseCoeffFlag\n");

        }
        return super.createPrefix(renderable, config) + prefix.toString();
    }

    @Override
    public boolean canRender(Renderable renderable) {
        // This is null when no MaterialType is set, and the renderable is then rejected.
        final MaterialType materialType = (MaterialType) renderable.material.get(MaterialType.TYPE);

        // The null check comes first so shadingMode is never read from a missing attribute, and
        // the base check runs last.
        return materialType != null && materialType.shadingMode == MaterialType.ShadingMode.LAMBERT && super.canRender(renderable);
    }

    @Override
    public void begin(Renderable renderable, ShaderConfig config, ShaderProgram program) {
        super.begin(renderable, config, program);
        hook = new MaterialUniformBinder(this);
        // Registration is delegated to the binder instead of listing each uniform here.
        hook.registerMaterial();
    }

    /** Creates {@link LambertShaderProvider} instances. */
    public static class Factory implements ShaderProviders.Factory {

        @Override
        public BaseShaderProvider create(Renderable renderable, ShaderConfig config) {
            // Returns a new provider on every call.
            return new LambertShaderProvider(renderable, config);
        }
    }

}
