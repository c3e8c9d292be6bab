/*
 * Extends the material binder so that a shader also receives the PBR uniforms from PbrUniforms.
 * These are registered on the same shader after all of the base material uniforms.
 */
package shader.material.uniforms;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Bind PBR uniforms to shader.
 *
 */
public class PbrUniformBinder extends MaterialUniformBinder {

	public PbrUniformBinder(InnerBaseShader shader) {
		super(shader);
	}

	@Override
	public void registerMaterial(){
		// Calling the base method first keeps every material uniform registered; without this
		// call, the shader would get only the PBR set below.
		super.registerMaterial();

		shader.register(PbrUniforms.roughness, PbrUniforms.roughnessSetter);

		// The falloff pair is registered under names taken from TextureSlot rather than from
		// string literals.
		shader.register(PbrUniforms.falloffTexture,PbrUniforms.falloffTextureSetter);
		shader.register(PbrUniforms.falloffTransform,PbrUniforms.falloffTransformSetter);

		shader.register(PbrUniforms.nbTextureAtlas,PbrUniforms.nbTextureAtlasSetter);
		shader.register(PbrUniforms.atlasTexture,PbrUniforms.atlasTextureSetter);
		shader.register(PbrUniforms.atlasUVTransform,PbrUniforms.atlasUVTransformSetter);

		shader.register(PbrUniforms.metallicRoughnessTexture,PbrUniforms.metallicRoughnessTextureSetter);
		shader.register(PbrUniforms.metallicRoughnessUVTransform,PbrUniforms.metallicRoughnessUVTransformSetter);
		shader.register(PbrUniforms.metallicRoughnessUVAtlasTransform,PbrUniforms.metallicRoughnessUVAtlasTransformSetter);

		shader.register(PbrUniforms.metallic,PbrUniforms.metallicSetter);

		shader.register(PbrUniforms.environmentCoeff,PbrUniforms.environmentCoeffSetter);

	}
}
