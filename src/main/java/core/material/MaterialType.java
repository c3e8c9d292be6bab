/*
 * Defines a libGDX material attribute that carries a ShadingMode, registered under the alias
 * "materialType" to get its type bit; copy and compareTo let libGDX's attribute collections
 * duplicate and sort it.
 */
package core.material;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * How a material is shaded; a material without one is shaded the default way.
 */
public class MaterialType extends Attribute {
    public static final String Alias = "materialType";
    /**
     * register runs once, when the class loads, so every MaterialType shares this type.
     */
    public static final long TYPE = register(Alias);

    public enum ShadingMode {
        DEFAULT,
        LAMBERT
    }

    public final ShadingMode shadingMode;

    public MaterialType(final ShadingMode shadingMode) {
        super(TYPE);
        this.shadingMode = shadingMode;
    }

    @Override
    public Attribute copy() {
        return new MaterialType(shadingMode);
    }

    @Override
    public int compareTo(final Attribute o) {
        if (type != o.type) return type < o.type ? -1 : 1;
        // Attributes of the same type sort in enum declaration order, so DEFAULT comes before
        // LAMBERT; reordering the enum changes that sort.
        return shadingMode.compareTo(((MaterialType) o).shadingMode);
    }
}
