/*
 * Plain int codes behind a private constructor, so the class is never instantiated; ParseContext
 * reads the double-sided code as a boolean and every other code as a texture.
 */
package app.model.data.material;

/**
 * The usages a material attribute is stored under in {@link Material2#attributes}, with the codes
 * model files give them.
 */
public final class Attribute2 {
    public static final int DOUBLE_SIDED_USAGE = 1;
    public static final int DIFFUSE_TEXTURE_USAGE = 2;
    public static final int AMBIENT_TEXTURE_USAGE = 3;
    public static final int NORMAL_TEXTURE_USAGE = 4;

    private Attribute2() {
    }
}
