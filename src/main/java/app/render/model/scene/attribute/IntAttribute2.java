/*
 * Registers one extra integer attribute alias with libGDX for material values.
 */
package app.render.model.scene.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

/**
 * The engine's integer material values beyond libGDX's, such as how many textures an atlas
 * holds.
 */
public class IntAttribute2 extends IntAttribute {
    public static final String NbTextureAtlasAlias = "nbTextureAtlas";
    public static final long nbTextureAtlas = register(NbTextureAtlasAlias);

    public IntAttribute2(final long type, final int value) {
        super(type, value);
    }

    @Override
    public Attribute copy() {
        // Copies as this class, so a copied material keeps the subclass and its value.
        return new IntAttribute2(type, value);
    }
}
