/*
 * Declares the material uniforms as static Uniform constants and defines one setter per uniform.
 * Each constant pairs a shader variable name with the attribute key that its setter reads, and
 * each setter copies the matching value from the combined attributes into the shader at draw time.
 * Most texture channels have up to three uniforms keyed on the same attribute: a sampler bound
 * through the shader's texture binder, an offset/scale vec4, and for some channels an atlas region
 * vec4. Every texture setter and the rotation setter skip their uniform when the attribute is
 * absent, while the two color setters and the diffuse coefficient setter expect the attribute to
 * be present.
 */
package shader.material.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix3;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.model.scene.attribute.FloatAttribute2;
import app.render.model.scene.attribute.TextureRegionAttribute;
import app.visual.engine.gdx.core.render.shader.base.uniform.AbstractUniformSetter;
import app.visual.engine.gdx.core.render.shader.base.uniform.Uniform;
import app.visual.engine.gdx.core.render.shader.base.uniform.UniformSetter;

/**
 * Provide built-in generic uniform setters for use with materials.
 */
public final class MaterialUniforms {

	/**
	 * The attribute key passed with each name is the same key that the matching setter looks up in
	 * the combined attributes.
	 */
	public static final Uniform diffuseColor = new Uniform("u_diffuseColor", ColorAttribute.Diffuse);
	public static final Uniform diffuseCoeff = new Uniform("u_diffuseCoeff", FloatAttribute2.diffuseCoeff);
	public static final Uniform diffuseTexture = new Uniform("u_diffuseTexture", TextureAttribute.Diffuse);
	/**
	 * Shares the Diffuse texture key with the sampler uniform, so all three diffuse texture
	 * uniforms are driven by a single attribute.
	 */
	public static final Uniform diffuseUVTransform = new Uniform("u_diffuseUVTransform", TextureAttribute.Diffuse);
	/**
	 * Its setter reads the region corners u, v, u2 and v2, so the Diffuse attribute has to be a
	 * TextureRegionAttribute for this uniform to be filled.
	 */
	public static final Uniform diffuseUVAtlasTransform = new Uniform("u_diffuseUVAtlasTransform", TextureAttribute.Diffuse);

	// Emissive
	public static final Uniform emissiveColor = new Uniform("u_emissiveColor", ColorAttribute.Emissive);
	public static final Uniform emissiveTexture = new Uniform("u_emissiveTexture", TextureAttribute.Emissive);
	public static final Uniform emissiveUVTransform = new Uniform("u_emissiveUVTransform", TextureAttribute.Emissive);
	public static final Uniform emissiveUVAtlasTransform = new Uniform("u_emissiveUVAtlasTransform", TextureAttribute.Emissive);

	// Normal textures
	public static final Uniform normalTexture = new Uniform("u_normalTexture", TextureAttribute.Normal);
	public static final Uniform normalUVTransform = new Uniform("u_normalUVTransform", TextureAttribute.Normal);
	public static final Uniform normalUVAtlasTransform = new Uniform("u_normalUVAtlasTransform", TextureAttribute.Normal);
	/**
	 * The second normal map is read from the Bump texture slot, not from a second Normal
	 * attribute.
	 */
	public static final Uniform secondNormalTexture = new Uniform("u_secondNormalTexture", TextureAttribute.Bump);
	public static final Uniform secondNormalUVTransform = new Uniform("u_secondNormalUVTransform", TextureAttribute.Bump);

	// Ambient textures
	public static final Uniform ambientTexture = new Uniform("u_ambientTexture", TextureAttribute.Ambient);
	public static final Uniform ambientUVTransform = new Uniform("u_ambientUVTransform", TextureAttribute.Ambient);

	// Alpha masks
	public static final Uniform alphaMask = new Uniform("u_alphaMask", TextureRegionAttribute.alphaMask);
	public static final Uniform alphaMaskUVTransform = new Uniform("u_alphaMaskUVTransform", TextureRegionAttribute.alphaMask);



	/**
	 * Stored as a float attribute but uploaded as a 3x3 rotation matrix, which is built by
	 * textureRotationSetter.
	 */
	public static final Uniform textureRotation = new Uniform("u_textureRotation",FloatAttribute2.textureRotation);

	// Setters
	public static final UniformSetter diffuseColorSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// There is no null check. If the combined attributes hold no Diffuse color, get
			// returns null and reading color throws NullPointerException, so a material that uses
			// this uniform must carry that attribute.
			shader.set(uniform, ((ColorAttribute)combined.get(ColorAttribute.Diffuse)).color);
		}
	};
	public static final UniformSetter diffuseCoeffSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// Reading through the base FloatAttribute type also accepts a FloatAttribute2 value.
			// Like the color setter, this setter assumes the attribute is present.
			shader.set(uniform, ((FloatAttribute)combined.get(FloatAttribute2.diffuseCoeff)).value);
		}
	};
	public static final UniformSetter diffuseTextureSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Diffuse);
			if (attribute!=null) {
				// Binding returns the texture unit that the descriptor was bound to, and that unit
				// number is the value the sampler uniform receives. When the attribute is absent,
				// the uniform is left untouched.
				shader.set(uniform, shader.context.textureBinder.bind(attribute.textureDescription));
			}
		}
	};
	public static final UniformSetter diffuseUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Diffuse);
			if (attribute!=null) {
				// Packs the offset into the first two components and the scale into the last two.
				// For example, offset (0.5, 0) with scale (0.5, 1) becomes (0.5, 0, 0.5, 1), so
				// the shader must read xy as offset and zw as scale.
				shader.set(uniform, attribute.offsetU, attribute.offsetV, attribute.scaleU, attribute.scaleV);
			}
		}
	};
	public static final UniformSetter diffuseUVAtlasTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// The cast throws ClassCastException if the Diffuse slot holds a plain
			// TextureAttribute. A null result passes the cast and is skipped by the check below.
			final TextureRegionAttribute attribute = (TextureRegionAttribute)combined.get(TextureAttribute.Diffuse);
			if (attribute!=null) {
				// Sends the region's corner coordinates in the order u, v, u2, v2, rather than an
				// offset and a scale.
				shader.set(uniform, attribute.u, attribute.v, attribute.u2, attribute.v2);
			}
		}
	};

	public static final UniformSetter emissiveColorSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// Has the same precondition as diffuseColorSetter: if the Emissive color attribute is
			// absent, this throws NullPointerException.
			shader.set(uniform, ((ColorAttribute)combined.get(ColorAttribute.Emissive)).color);
		}
	};
	public static final UniformSetter emissiveTextureSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Emissive);
			if (attribute!=null) {
				shader.set(uniform, shader.context.textureBinder.bind(attribute.textureDescription));
			}
		}
	};
	public static final UniformSetter emissiveUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Emissive);
			if (attribute!=null) {
				shader.set(uniform, attribute.offsetU, attribute.offsetV, attribute.scaleU, attribute.scaleV);
			}
		}
	};
	public static final UniformSetter emissiveUVAtlasTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// As with the diffuse atlas setter, the Emissive texture attribute must be a
			// TextureRegionAttribute here, or the cast fails.
			final TextureRegionAttribute attribute = (TextureRegionAttribute)combined.get(TextureAttribute.Emissive);
			if (attribute!=null) {
				shader.set(uniform, attribute.u, attribute.v, attribute.u2, attribute.v2);
			}
		}
	};

	public static final UniformSetter normalTextureSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Normal);
			if (attribute!=null) {
				shader.set(uniform, shader.context.textureBinder.bind(attribute.textureDescription));
			}
		}
	};
	public static final UniformSetter normalUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Normal);
			if (attribute!=null) {
				shader.set(uniform, attribute.offsetU, attribute.offsetV, attribute.scaleU, attribute.scaleV);
			}
		}
	};
	public static final UniformSetter normalUVAtlasTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// The Normal texture attribute must likewise be a TextureRegionAttribute for the atlas
			// corners to be read.
			final TextureRegionAttribute attribute = (TextureRegionAttribute)combined.get(TextureAttribute.Normal);
			if (attribute!=null) {
				shader.set(uniform, attribute.u, attribute.v, attribute.u2, attribute.v2);
			}
		}
	};
	public static final UniformSetter secondNormalTextureSetter = new AbstractUniformSetter() {
		@Override public void set (final InnerBaseShader shader, final int uniform, final Renderable renderable,  final Attributes combined) {
			// Casting to TextureRegionAttribute before assigning to a TextureAttribute variable
			// means the Bump attribute must be a region attribute, even though only its texture
			// descriptor is used.
			final TextureAttribute attribute = (TextureRegionAttribute)combined.get(TextureAttribute.Bump);
			if (attribute!=null) {
				shader.set(uniform, shader.context.textureBinder.bind(attribute.textureDescription));
			}
		}
	};
	public static final UniformSetter secondNormalUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set (final InnerBaseShader shader, final int uniform, final Renderable renderable,  final Attributes combined) {
			final TextureAttribute attribute = (TextureRegionAttribute)combined.get(TextureAttribute.Bump);
			if (attribute!=null) {
				// Uses the base offset and scale, and there is no atlas transform uniform for the
				// second normal map.
				shader.set(uniform, attribute.offsetU, attribute.offsetV, attribute.scaleU, attribute.scaleV);
			}
		}
	};

	public static final UniformSetter ambientTextureSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// The ambient channel has only the sampler and offset/scale uniforms, with no atlas
			// transform.
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Ambient);
			if (attribute!=null) {
				shader.set(uniform, shader.context.textureBinder.bind(attribute.textureDescription));
			}
		}
	};
	public static final UniformSetter ambientUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureAttribute)combined.get(TextureAttribute.Ambient);
			if (attribute!=null) {
				shader.set(uniform, attribute.offsetU, attribute.offsetV, attribute.scaleU, attribute.scaleV);
			}
		}
	};
	public static final UniformSetter alphaMaskSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			// The alpha mask is looked up under its own project key, and the stored value must be
			// a TextureRegionAttribute or the cast fails.
			final TextureAttribute attribute = (TextureRegionAttribute)combined.get(TextureRegionAttribute.alphaMask);
			if (attribute!=null) {
				shader.set(uniform, shader.context.textureBinder.bind(attribute.textureDescription));
			}
		}
	};
	public static final UniformSetter alphaMaskUVTransformSetter = new AbstractUniformSetter() {
		@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
			final TextureAttribute attribute = (TextureRegionAttribute)combined.get(TextureRegionAttribute.alphaMask);
			if (attribute!=null) {
				// The mask's offset and scale are packed in the same order as the other UV
				// transforms: offset in xy, scale in zw.
				shader.set(uniform, attribute.offsetU, attribute.offsetV, attribute.scaleU, attribute.scaleV);
			}
		}
	};

	// Special setters

	public static final UniformSetter textureRotationSetter =
			new AbstractUniformSetter() {
				// A single matrix per setter instance is reused on every call, so no matrix is
				// allocated per draw. It is overwritten each time and holds only the last rotation
				// computed.
				public final Matrix3 rotation = new Matrix3();
				@Override public void set(final InnerBaseShader shader, final int uniform, final Renderable renderable, final Attributes combined) {
					final FloatAttribute attribute = (FloatAttribute2)combined.get(FloatAttribute2.textureRotation);
					if (attribute!=null) {
						// LibGDX's setToRotation takes degrees, so a value of 90 yields a
						// quarter-turn matrix whose cosine terms are 0 and whose sine terms are 1.
						rotation.setToRotation(attribute.value);
						// When the attribute is absent, nothing is uploaded and the uniform keeps
						// its previous value.
						shader.set(uniform, rotation);
					}
				}
			};

}
