/*
 * Registers four more texture attribute types and adds them to the mask TextureAttribute accepts.
 * Each attribute stores its type alias and the corners of the region it reads. The corners are
 * filled from a TextureRegion, default to the whole texture, and travel with every copy.
 */
package app.render.model.scene.attribute;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * A texture (or a region of one) of a material, with the engine's texture slots beyond libGDX's:
 * alpha mask, atlas, falloff and metallic-roughness.
 */
public class TextureRegionAttribute extends TextureAttribute {
    public static final String AlphaMaskAlias = "alphaMask";
    /**
     * Each register call gets a fresh bit. The static block below runs after these in textual
     * order, so the mask holds them before any instance is made.
     */
    public static final long alphaMask = register(AlphaMaskAlias);
    public static final String AtlasAlias = "atlas";
    public static final long atlas = register(AtlasAlias);
    public static final String FalloffAlias = "falloff";
    public static final long falloff = register(FalloffAlias);
    public static final String MetallicRoughnessAlias = "metallicRoughness";
    public static final long metallicRoughness = register(MetallicRoughnessAlias);

    static {
        // TextureAttribute only accepts the types in its mask.
        Mask |= alphaMask | atlas | falloff | metallicRoughness;
    }

    /** The alias of this attribute's type, which names its shader defines. */
    public final String name;
    /** Corners of the atlas region the texture is read from, (0, 0) to (1, 1) for all of it. */
    public float u, v, u2 = 1f, v2 = 1f;

    public TextureRegionAttribute(final long type, final Texture texture) {
        super(type, texture);
        // A plain texture leaves the corners at (0, 0) to (1, 1), the whole texture.
        this.name = Attribute.getAttributeAlias(type);
    }

    public TextureRegionAttribute(final long type, final TextureRegion region) {
        super(type, region);
        this.name = Attribute.getAttributeAlias(type);
        // The corners come from the region; a region over the right half of its texture gives u =
        // 0.5, v = 0, u2 = 1, v2 = 1.
        this.u = region.getU();
        this.v = region.getV();
        this.u2 = region.getU2();
        this.v2 = region.getV2();
    }

    public TextureRegionAttribute(final TextureRegionAttribute copyFrom) {
        super(copyFrom);
        this.name = copyFrom.name;
        this.u = copyFrom.u;
        this.v = copyFrom.v;
        this.u2 = copyFrom.u2;
        this.v2 = copyFrom.v2;
    }

    @Override
    public Attribute copy() {
        // Uses the copy constructor so the alias and corners survive, which TextureAttribute's own
        // copy would not carry.
        return new TextureRegionAttribute(this);
    }
}
