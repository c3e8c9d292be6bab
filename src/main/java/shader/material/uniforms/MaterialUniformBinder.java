/*
 * Registers each material uniform from MaterialUniforms on a given shader, pairing every uniform
 * with the setter that fills it from a renderable's combined attributes. The constructor only
 * stores the shader, and nothing is registered until registerMaterial is called. Subclasses
 * override that method, call it first, and then add their own uniforms to the same shader.
 */
package shader.material.uniforms;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Bind material uniforms to shader.
 *
 */
public class MaterialUniformBinder {
	/**
	 * Public so that subclasses such as the PBR binder can register their extra uniforms on the
	 * same shader instance.
	 */
	public InnerBaseShader shader;

	/**
	 * Only keeps the reference; the caller must still invoke registerMaterial for any uniform to
	 * exist on the shader.
	 */
	public MaterialUniformBinder(InnerBaseShader shader) {
		this.shader=shader;
	}

	/**
	 * Makes nineteen register calls in a fixed order, with each texture channel's sampler and
	 * transform uniforms kept together. Calling this method again repeats register for every pair
	 * on the same shader.
	 */
	public void registerMaterial() {
		shader.register(MaterialUniforms.diffuseColor, MaterialUniforms.diffuseColorSetter);
		shader.register(MaterialUniforms.diffuseCoeff, MaterialUniforms.diffuseCoeffSetter);
		shader.register(MaterialUniforms.diffuseTexture, MaterialUniforms.diffuseTextureSetter);
		shader.register(MaterialUniforms.diffuseUVTransform, MaterialUniforms.diffuseUVTransformSetter);
		shader.register(MaterialUniforms.diffuseUVAtlasTransform, MaterialUniforms.diffuseUVAtlasTransformSetter);
		shader.register(MaterialUniforms.emissiveColor, MaterialUniforms.emissiveColorSetter);
		shader.register(MaterialUniforms.emissiveTexture, MaterialUniforms.emissiveTextureSetter);
		shader.register(MaterialUniforms.emissiveUVTransform, MaterialUniforms.emissiveUVTransformSetter);
		shader.register(MaterialUniforms.emissiveUVAtlasTransform, MaterialUniforms.emissiveUVAtlasTransformSetter);
		shader.register(MaterialUniforms.normalTexture, MaterialUniforms.normalTextureSetter);
		shader.register(MaterialUniforms.normalUVTransform, MaterialUniforms.normalUVTransformSetter);
		shader.register(MaterialUniforms.normalUVAtlasTransform, MaterialUniforms.normalUVAtlasTransformSetter);
		shader.register(MaterialUniforms.secondNormalTexture, MaterialUniforms.secondNormalTextureSetter);
		shader.register(MaterialUniforms.secondNormalUVTransform, MaterialUniforms.secondNormalUVTransformSetter);
		shader.register(MaterialUniforms.ambientTexture, MaterialUniforms.ambientTextureSetter);
		shader.register(MaterialUniforms.ambientUVTransform, MaterialUniforms.ambientUVTransformSetter);
		shader.register(MaterialUniforms.alphaMask, MaterialUniforms.alphaMaskSetter);
		shader.register(MaterialUniforms.alphaMaskUVTransform, MaterialUniforms.alphaMaskUVTransformSetter);
		shader.register(MaterialUniforms.textureRotation,MaterialUniforms.textureRotationSetter);

	}
}
