/*
 * Registers five extra float attribute aliases with libGDX and keeps a combined mask of their
 * types; copies keep this class.
 */
package app.render.model.scene.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

/**
 * The engine's float material values beyond libGDX's: lighting coefficients, PBR factors and the
 * rotation of textures.
 */
public class FloatAttribute2 extends FloatAttribute {
    public static final String DiffuseCoeffAlias = "diffuseCoeff";
    /**
     * Attribute.register gives each new alias its own bit, so these types can be OR-ed into masks.
     * The fields register in declaration order during class initialisation.
     */
    public static final long diffuseCoeff = register(DiffuseCoeffAlias);
    public static final String EnvironmentCoeffAlias = "environmentCoeff";
    public static final long environmentCoeff = register(EnvironmentCoeffAlias);
    public static final String MetallicAlias = "metallic";
    public static final long metallic = register(MetallicAlias);
    public static final String RoughnessAlias = "roughness";
    public static final long roughness = register(RoughnessAlias);
    /** The angle, in degrees, textures are turned by on the surface. */
    public static final String TextureRotationAlias = "textureRotation";
    public static final long textureRotation = register(TextureRotationAlias);

    /** Every type of this class. */
    public static final long AttributeType = diffuseCoeff | environmentCoeff | metallic | roughness | textureRotation;

    public FloatAttribute2(final long type, final float value) {
        super(type, value);
    }

    @Override
    public Attribute copy() {
        // Copying keeps the subclass, so copied materials still hold a FloatAttribute2.
        return new FloatAttribute2(type, value);
    }
}
