/*
 * Defines the material-side uniforms of the shader: each MaskedShaderRule constant is built from a
 * GLSL uniform name and the libGDX attribute type it depends on, and each ShaderFilter constant,
 * an anonymous RejectingShaderRule, writes one uniform from the combined Attributes in applyState.
 * Scalar and color setters read the attribute's value directly. Texture setters bind the texture
 * descriptor through the shader context's texture binder and upload the unit it returns. UV
 * setters upload offset and scale as four floats. Every texture rule and its UV-transform rule
 * share one attribute type, so one material texture drives both uniforms. All members are static,
 * so the static initializers run once, in declaration order, when the class is first used.
 */
package app.render.shader.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix3;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.model.scene.attribute.FloatAttribute2;
import app.render.model.scene.attribute.TextureRegionAttribute;
import app.render.shader.rule.MaskedShaderRule;
import app.render.shader.rule.RejectingShaderRule;
import app.render.shader.rule.ShaderFilter;

/**
 * Holds only static constants, so it never needs an instance.
 */
public final class MaterialUniforms {

    /**
     * The first argument is the uniform name as written in the shader source; the second is the
     * libGDX attribute type, a long bitmask value such as FloatAttribute.Shininess for the
     * material's shininess float.
     */
    public static final MaskedShaderRule shininess = new MaskedShaderRule("u_shininess", FloatAttribute.Shininess);
    public static final MaskedShaderRule diffuseColor = new MaskedShaderRule("u_diffuseColor", ColorAttribute.Diffuse);
    public static final MaskedShaderRule diffuseTexture = new MaskedShaderRule("u_diffuseTexture", TextureAttribute.Diffuse);
    /**
     * Built with the same Diffuse type as the texture rule above, so the UV transform is tied to
     * the diffuse texture; the same pairing repeats for specular, emissive, reflection, normal,
     * bump, ambient and alpha mask.
     */
    public static final MaskedShaderRule diffuseUvTransform = new MaskedShaderRule("u_diffuseUVTransform", TextureAttribute.Diffuse);
    public static final MaskedShaderRule specularColor = new MaskedShaderRule("u_specularColor", ColorAttribute.Specular);
    public static final MaskedShaderRule specularTexture = new MaskedShaderRule("u_specularTexture", TextureAttribute.Specular);
    public static final MaskedShaderRule specularUvTransform = new MaskedShaderRule("u_specularUVTransform", TextureAttribute.Specular);
    public static final MaskedShaderRule emissiveColor = new MaskedShaderRule("u_emissiveColor", ColorAttribute.Emissive);
    public static final MaskedShaderRule emissiveTexture = new MaskedShaderRule("u_emissiveTexture", TextureAttribute.Emissive);
    public static final MaskedShaderRule emissiveUvTransform = new MaskedShaderRule("u_emissiveUVTransform", TextureAttribute.Emissive);
    public static final MaskedShaderRule reflectionColor = new MaskedShaderRule("u_reflectionColor", ColorAttribute.Reflection);
    public static final MaskedShaderRule reflectionTexture = new MaskedShaderRule("u_reflectionTexture", TextureAttribute.Reflection);
    public static final MaskedShaderRule reflectionUvTransform = new MaskedShaderRule("u_reflectionUVTransform", TextureAttribute.Reflection);
    public static final MaskedShaderRule normalTexture = new MaskedShaderRule("u_normalTexture", TextureAttribute.Normal);
    public static final MaskedShaderRule normalUvTransform = new MaskedShaderRule("u_normalUVTransform", TextureAttribute.Normal);
    /**
     * The second normal map is keyed to the Bump attribute type, not to a second Normal type.
     */
    public static final MaskedShaderRule secondNormalTexture = new MaskedShaderRule("u_secondNormalTexture", TextureAttribute.Bump);
    public static final MaskedShaderRule secondNormalUvTransform = new MaskedShaderRule("u_secondNormalUVTransform", TextureAttribute.Bump);
    public static final MaskedShaderRule ambientTexture = new MaskedShaderRule("u_ambientTexture", TextureAttribute.Ambient);
    public static final MaskedShaderRule ambientUvTransform = new MaskedShaderRule("u_ambientUVTransform", TextureAttribute.Ambient);
    /**
     * The alpha mask uses a type declared on the project's TextureRegionAttribute rather than a
     * stock libGDX attribute type.
     */
    public static final MaskedShaderRule alphaMask = new MaskedShaderRule("u_alphaMask", TextureRegionAttribute.alphaMask);
    public static final MaskedShaderRule alphaMaskUvTransform = new MaskedShaderRule("u_alphaMaskUVTransform", TextureRegionAttribute.alphaMask);

    static {
        // Reading the field makes sure FloatAttribute2 is initialized before the setters below.
        long floatAttributeType = FloatAttribute2.AttributeType;
    }

    /**
     * Uploads the shininess float with no null check, so it must only run when the material has a
     * Shininess attribute; otherwise reading value throws NullPointerException.
     */
    public static final ShaderFilter shininessSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable referent, final Attributes attributes) {
            shader.set(uniformLocation, ((FloatAttribute) attributes.get(FloatAttribute.Shininess)).value);
        }
    };
    /**
     * Uploads the diffuse Color; like the shininess setter, it assumes the attribute is present.
     */
    public static final ShaderFilter diffuseColorSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable referent, final Attributes attributes) {
            shader.set(uniformLocation, ((ColorAttribute) attributes.get(ColorAttribute.Diffuse)).color);
        }
    };


    public static final ShaderFilter diffuseTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            // A missing diffuse texture skips the upload, so the sampler keeps the value the
            // program last held for it.
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Diffuse);
            // bind returns the texture unit the descriptor was bound to, and the sampler uniform
            // is set to that unit number, not to a texture handle.
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    public static final ShaderFilter diffuseUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Diffuse);
            // Packs offset then scale into one vec4: a region covering the right half of the
            // texture has offsetU 0.5, offsetV 0, scaleU 0.5, scaleV 1, and is uploaded as (0.5,
            // 0, 0.5, 1).
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    /**
     * Reads the Specular color without a null check, so the attribute must exist when this runs.
     */
    public static final ShaderFilter specularColorSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable referent, final Attributes attributes) {
            shader.set(uniformLocation, ((ColorAttribute) attributes.get(ColorAttribute.Specular)).color);
        }
    };
    /**
     * Same bind-then-set flow as the diffuse texture setter, using the Specular texture.
     */
    public static final ShaderFilter specularTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Specular);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    /**
     * Uploads the specular texture's offset and scale, or nothing when that texture is absent.
     */
    public static final ShaderFilter specularUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Specular);
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    /**
     * Emissive color, again read without a null check.
     */
    public static final ShaderFilter emissiveColorSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable referent, final Attributes attributes) {
            shader.set(uniformLocation, ((ColorAttribute) attributes.get(ColorAttribute.Emissive)).color);
        }
    };
    /**
     * Binds the Emissive texture and uploads its unit when present.
     */
    public static final ShaderFilter emissiveTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Emissive);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    /**
     * Emissive UV transform as an offset-then-scale vec4.
     */
    public static final ShaderFilter emissiveUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Emissive);
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    /**
     * Reflection color; a missing Reflection attribute throws here.
     */
    public static final ShaderFilter reflectionColorSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable referent, final Attributes attributes) {
            shader.set(uniformLocation, ((ColorAttribute) attributes.get(ColorAttribute.Reflection)).color);
        }
    };
    /**
     * Binds the Reflection texture when the material has one.
     */
    public static final ShaderFilter reflectionTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Reflection);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    /**
     * Reflection UV transform, skipped when no reflection texture is set.
     */
    public static final ShaderFilter reflectionUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Reflection);
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    /**
     * Binds the Normal texture when present.
     */
    public static final ShaderFilter normalTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Normal);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    /**
     * Normal-map UV transform in the same four-float layout.
     */
    public static final ShaderFilter normalUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Normal);
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    public static final ShaderFilter secondNormalTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            // The stored Bump attribute must be a TextureRegionAttribute or the cast throws
            // ClassCastException; a null result passes the cast and is then skipped by the check
            // below.
            final TextureAttribute texture = (TextureRegionAttribute) attributes.get(TextureAttribute.Bump);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    public static final ShaderFilter secondNormalUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            // Uses the same cast as the bump texture setter, so both fail together for a plain
            // TextureAttribute.
            final TextureAttribute texture = (TextureRegionAttribute) attributes.get(TextureAttribute.Bump);
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    public static final ShaderFilter ambientTextureSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            // Binds the Ambient texture when present; there is no matching ambient color setter.
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Ambient);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    public static final ShaderFilter ambientUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            // Ambient UV transform, written only when the ambient texture exists.
            final TextureAttribute texture = (TextureAttribute) attributes.get(TextureAttribute.Ambient);
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };
    public static final ShaderFilter alphaMaskSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            // The alphaMask attribute goes through the same TextureRegionAttribute cast, so it too
            // must be stored as that subtype.
            final TextureAttribute texture = (TextureRegionAttribute) attributes.get(TextureRegionAttribute.alphaMask);
            if (texture != null) shader.set(uniformLocation, shader.context.textureBinder.bind(texture.textureDescription));
        }
    };
    public static final ShaderFilter alphaMaskUvSetter = new RejectingShaderRule() {
        @Override
        public void applyState(final InnerBaseShader shader, final int uniformLocation, final Renderable renderable, final Attributes attributes) {
            final TextureAttribute texture = (TextureRegionAttribute) attributes.get(TextureRegionAttribute.alphaMask);
            // Alpha-mask UV transform; with no mask attribute the uniform is left unchanged.
            if (texture != null) shader.set(uniformLocation, texture.offsetU, texture.offsetV, texture.scaleU, texture.scaleV);
        }
    };

    static {
        new Matrix3();
    }
}
