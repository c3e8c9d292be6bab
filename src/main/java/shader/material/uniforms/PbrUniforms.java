/*
 * Declares the physically based rendering uniforms and their setters, following the same pattern
 * as the base material uniforms. Each Uniform pairs a shader name with the attribute key that its
 * setter reads, and each setter copies that value from the combined attributes into the shader.
 * Texture setters bind a descriptor and pass the resulting texture unit, transform setters upload
 * a vec4, and scalar setters upload floats. Roughness and metallic assume their attribute is
 * present, the atlas count falls back to 1, and the remaining setters leave their uniform
 * untouched when the attribute is missing.
 */
package shader.material.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.model.scene.attribute.FloatAttribute2;
import app.render.model.scene.attribute.IntAttribute2;
import app.render.model.scene.attribute.TextureRegionAttribute;
import app.visual.engine.gdx.core.render.shader.base.uniform.AbstractUniformSetter;
import app.visual.engine.gdx.core.render.shader.base.uniform.Uniform;
import app.visual.engine.gdx.core.render.shader.base.uniform.UniformSetter;
import render.shader.pbr.TextureSlot;

public class PbrUniforms {
	public static final Uniform roughness = new Uniform(
			"u_roughness", FloatAttribute2.roughness);
	public static final Uniform metallic = new Uniform(
			"u_metallic", FloatAttribute2.metallic);
	public static final Uniform atlasTexture = new Uniform(
			"u_atlasTexture", TextureRegionAttribute.atlas);
	public static final Uniform atlasUVTransform= new Uniform(
			"u_atlasUVTransform", TextureRegionAttribute.atlas);

	/**
	 * The shader name comes from the FALLOFF texture slot, so renaming it there changes which
	 * shader variable this uniform targets.
	 */
	public static final Uniform falloffTexture = new Uniform(
			TextureSlot.FALLOFF.texture.name, TextureRegionAttribute.falloff);
	public static final Uniform falloffTransform = new Uniform(
			TextureSlot.FALLOFF.transform.name, TextureRegionAttribute.falloff);

	public static final Uniform metallicRoughnessTexture = new Uniform("u_metallicRoughnessTexture", TextureRegionAttribute.metallicRoughness);
	public static final Uniform metallicRoughnessUVTransform = new Uniform("u_metallicRoughnessUVTransform", TextureRegionAttribute.metallicRoughness);
	public static final Uniform metallicRoughnessUVAtlasTransform = new Uniform("u_metallicRoughnessUVAtlasTransform", TextureRegionAttribute.metallicRoughness);

	/**
	 * Backed by an integer attribute, but its setter uploads the value as a float.
	 */
	public static final Uniform nbTextureAtlas = new Uniform(
			"u_nbTextureAtlas", IntAttribute2.nbTextureAtlas);

	public static final Uniform environmentCoeff = new Uniform("u_environmentCoeff", FloatAttribute2.environmentCoeff);

	// Setters
	public static final UniformSetter roughnessSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			// There is no null check, so a material without a roughness attribute makes this throw
			// NullPointerException.
			shader.set(uniform, ((FloatAttribute) combinedAttributes
					.get(FloatAttribute2.roughness)).value);
		}
	};

	public static final UniformSetter nbTextureAtlasSetter = new AbstractUniformSetter(){
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			// The cast to IntAttribute2 accepts null, so a missing count falls through to the
			// fallback below.
			IntAttribute nb = (IntAttribute2)combinedAttributes
					.get(IntAttribute2.nbTextureAtlas);
			// The count is sent as a float, so 4 becomes 4.0. With no attribute the shader
			// receives 1.0, so this uniform is set on every call.
			if(nb!=null) shader.set(uniform,(float)nb.value);
			else shader.set(uniform,1.0F);
		}
	};

	public static final UniformSetter falloffTextureSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			final TextureAttribute attribute = (TextureAttribute) combinedAttributes
					.get(TextureRegionAttribute.falloff);
			// Bound like the material textures: the unit number returned by the binder is the
			// value the sampler receives.
			if (attribute != null)
				shader.set(uniform, shader.context.textureBinder
						.bind(attribute.textureDescription));
		}
	};

	public static final UniformSetter falloffTransformSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			final TextureAttribute attribute = (TextureAttribute) combinedAttributes
					.get(TextureRegionAttribute.falloff);
			// Packs the falloff offset into xy and the scale into zw, matching the material UV
			// transforms.
			if (attribute != null)
				shader.set(uniform, attribute.offsetU, attribute.offsetV,
						attribute.scaleU, attribute.scaleV);
		}
	};
	public static final UniformSetter atlasTextureSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			final TextureAttribute attribute = (TextureAttribute) combinedAttributes
					.get(TextureRegionAttribute.atlas);
			if (attribute != null)
				shader.set(uniform, shader.context.textureBinder
						.bind(attribute.textureDescription));
		}
	};

	public static final UniformSetter atlasUVTransformSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			// Reads the offset and scale through the base TextureAttribute cast, so any texture
			// attribute stored under the atlas key works here.
			final TextureAttribute attribute = (TextureAttribute) combinedAttributes
					.get(TextureRegionAttribute.atlas);
			if (attribute != null)
				shader.set(uniform, attribute.offsetU, attribute.offsetV,
						attribute.scaleU, attribute.scaleV);
		}
	};

	public static final UniformSetter metallicRoughnessTextureSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			final TextureAttribute attribute = (TextureAttribute) combinedAttributes
					.get(TextureRegionAttribute.metallicRoughness);
			if (attribute != null)
				shader.set(uniform, shader.context.textureBinder
						.bind(attribute.textureDescription));
		}
	};

	public static final UniformSetter metallicRoughnessUVAtlasTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combinedAttributes) {
			// Unlike the other metallic-roughness setters, this one requires a
			// TextureRegionAttribute and sends its corners in the order u, v, u2, v2.
			final TextureRegionAttribute attribute = (TextureRegionAttribute)combinedAttributes.get(TextureRegionAttribute.metallicRoughness);
			if (attribute != null)
				shader.set(uniform, attribute.u, attribute.v,
						attribute.u2, attribute.v2);
		}
	};

	public static final UniformSetter metallicRoughnessUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combinedAttributes) {
			// This cast is to the base type, so a plain texture attribute under the
			// metallic-roughness key is enough for the offset/scale uniform.
			final TextureAttribute attribute = (TextureAttribute)combinedAttributes.get(TextureRegionAttribute.metallicRoughness);
			if (attribute != null)
				shader.set(uniform, attribute.offsetU, attribute.offsetV,
						attribute.scaleU, attribute.scaleV);
		}
	};

	public static final UniformSetter metallicSetter = new AbstractUniformSetter() {
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			// Has the same precondition as roughnessSetter: the metallic attribute must exist, or
			// this throws NullPointerException.
			shader.set(uniform, ((FloatAttribute) combinedAttributes
					.get(FloatAttribute2.metallic)).value);
		}
	};

	public static final UniformSetter environmentCoeffSetter = new AbstractUniformSetter(){
		@Override
		public void set(final InnerBaseShader shader, final int uniform,
						final Renderable renderable, final Attributes combinedAttributes) {
			FloatAttribute attribute = (FloatAttribute2)combinedAttributes
					.get(FloatAttribute2.environmentCoeff);
			// Of the float setters in this class, only this one checks for null; without the
			// attribute, the uniform is left unchanged.
			if(attribute!=null) shader.set(uniform,attribute.value);
		}
	};

}
