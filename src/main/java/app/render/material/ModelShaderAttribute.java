/*
 * A libGDX material attribute that names the shader variant a material is drawn with. It is
 * registered once under its alias to obtain its type bit.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * Names the shader a material is drawn with. A material without one, or naming a variant no
 * shader is built for, is drawn with the default shader.
 */
public class ModelShaderAttribute extends Attribute {
    public static final String Alias = "modelShader";
    public static final long TYPE = register(Alias);

    public enum Variant {
        DEFAULT,
        LAMBERT,
        PBR
    }

    public final Variant variant;

    public ModelShaderAttribute(final Variant variant) {
        super(TYPE);
        this.variant = variant;
    }

    @Override
    public Attribute copy() {
        return new ModelShaderAttribute(variant);
    }

    @Override
    public int compareTo(Attribute o) {
        // Sorts by attribute type first and then by variant in declaration order, so DEFAULT comes
        // before LAMBERT and LAMBERT before PBR. Two attributes with the same variant compare
        // equal.
        if (type != o.type) return type < o.type ? -1 : 1;
        return variant.compareTo(((ModelShaderAttribute) o).variant);
    }
}
