/*
 * Keeps, for one placed model instance, the scene shader marker, a material filter, an optional
 * animation controller and the material values changed on it. Values are looked up by material id
 * and then attribute alias in a two-level map. getAttribute returns the stored value, or makes one
 * through addAttribute. Each value made is bound to one libGDX material and one attribute type. On
 * every set it turns the object given into the matching libGDX attribute and replaces the
 * material's old one.
 */
package app.render.model.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;

import java.util.HashMap;
import java.util.Map;

import app.geom.vector4.Color2;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import app.graphics.batch.renderer.ShaderBatch.ShaderType;
import app.render.attribute.Attribute2;
import app.render.model.material.MaterialFilter;
import app.render.model.texture.AtlasProvider;
import app.render.shader.wrapper.ModelAttribute;

/**
 * What one placed instance of a model carries beside its nodes: the shader it is drawn with, its
 * own materials as loaded (to restore them after a shade), its animation, and the material values
 * changed on it. A material value is named by an {@link Attribute2} whose name is the libGDX
 * attribute alias ("diffuseColor", "diffuseTexture", "shininess", "blended"...).
 */
public class ModelInstanceData {
    public final ModelComponent component;
    public final MaterialFilter filter;
    public final ShaderAttribute shaderAttribute = new ShaderAttribute(ShaderType.SCENE_SHADER);
    /** Plays the model's animations; null for a model without any. */
    public AnimationController animation;
    /** The values set on the instance, by material id then attribute name. */
    private final Map<String, Map<String, ModelAttribute>> attributes = new HashMap<>();

    public ModelInstanceData(final ModelComponent component) {
        this.component = component;
        this.filter = new MaterialFilter(component.getMaterial());
        // Only an instance with at least one animation gets a controller; code driving animation
        // must check for null.
        if (component.instance.animations.size > 0) {
            this.animation = new AnimationController(component.instance);
        }
    }

    public boolean hasAttribute(final String materialId, final Attribute2 kind) {
        return findAttribute(materialId, kind) != null;
    }

    /** The value already set on the material, or null. */
    public ModelAttribute findAttribute(final String materialId, final Attribute2 kind) {
        final Map<String, ModelAttribute> values = attributes.get(materialId);
        // A material with no values set yet has no inner map, which gives null, the same as an
        // unset name.
        return values == null ? null : values.get(kind.name);
    }

    /** The value of the material, made when it is not set yet. */
    public ModelAttribute getAttribute(final String materialId, final Attribute2 kind) {
        final ModelAttribute found = findAttribute(materialId, kind);
        // Repeated calls with the same id and name return the same object, so a caller can keep it
        // and set it again.
        return found != null ? found : addAttribute(materialId, kind);
    }

    /** Makes the value of the material; setting it writes the material's libGDX attribute. */
    public ModelAttribute addAttribute(final String materialId, final Attribute2 kind) {
        // The material and type are looked up once, here, and kept by the value; getMaterial gives
        // null for an id the instance lacks.
        final Material material = component.instance.getMaterial(materialId);
        // The alias must be registered, by libGDX or by the engine's attribute classes, to give a
        // non-zero type.
        final long type = Attribute.getAttributeType(kind.name);
        final ModelAttribute value = new ModelAttribute() {
            @Override
            public void setValue(final Object value) {
                final Attribute existing = material.get(type);
                // An offset set on a material that already has a texture keeps that texture: the
                // attribute is copied and only its u and v offsets change. A pair (0.25, 0) shifts
                // the existing texture a quarter of the way across in texture coordinates.
                if (value instanceof ModelAttribute.PropertyPair && existing instanceof TextureAttribute) {
                    final ModelAttribute.PropertyPair pair = (ModelAttribute.PropertyPair) value;
                    final TextureAttribute texture = new TextureAttribute((TextureAttribute) existing);
                    texture.offsetU = pair.first;
                    texture.offsetV = pair.second;
                    // Material.set replaces the attribute of the same type, so the material keeps
                    // one value per type.
                    material.set(texture);
                    return;
                }
                material.set(toGdx(type, value));
            }
        };
        // Calling addAttribute again for the same id and name replaces the stored value, while
        // earlier holders still write the same material.
        attributes.computeIfAbsent(materialId, id -> new HashMap<>()).put(kind.name, value);
        return value;
    }

    /** The libGDX attribute of that type holding the value, by the value's kind. */
    private static Attribute toGdx(final long type, final Object value) {
        // Checks run in this order: colours, textures, offsets, blending, then numbers. The first
        // kind that matches decides the attribute class.
        if (value instanceof Color2) {
            final Color2 color = (Color2) value;
            // The engine's colour is copied component by component into a new libGDX Color.
            return new ColorAttribute(type, new Color(color.red, color.green, color.blue, color.alpha));
        }
        if (value instanceof Color) {
            return new ColorAttribute(type, (Color) value);
        }
        if (value instanceof AtlasProvider) {
            // A loaded texture is unwrapped to its libGDX texture.
            return new TextureAttribute(type, ((AtlasProvider) value).texture);
        }
        if (value instanceof Texture) {
            return new TextureAttribute(type, (Texture) value);
        }
        if (value instanceof ModelAttribute.PropertyPair) {
            final ModelAttribute.PropertyPair pair = (ModelAttribute.PropertyPair) value;
            // With no texture to copy, the offset goes on a texture attribute that holds no
            // texture yet.
            final TextureAttribute texture = new TextureAttribute(type);
            texture.offsetU = pair.first;
            texture.offsetV = pair.second;
            return texture;
        }
        if (type == BlendingAttribute.Type && value instanceof Boolean) {
            // Whether the material is opaque: an opaque one is drawn without blending.
            return new BlendingAttribute(!(Boolean) value, 1f);
        }
        // Any number for blending is an opacity: BlendingAttribute(float) turns blending on with
        // that opacity, so 0.5 draws the material half transparent. An Integer 1 here becomes
        // opacity 1, not an IntAttribute.
        if (type == BlendingAttribute.Type) {
            return new BlendingAttribute(((Number) value).floatValue());
        }
        // An Integer is tested before the float fallback so that whole-number attributes keep
        // their int type. Any other Number is stored as a float, and an object of no listed kind
        // fails the Number cast.
        if (value instanceof Integer) {
            return new IntAttribute(type, (Integer) value);
        }
        return new FloatAttribute(type, ((Number) value).floatValue());
    }
}
