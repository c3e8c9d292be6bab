/*
 * Wraps a qualified type name and returns it unchanged from toString, so it can be joined into
 * messages directly.
 */
package lib.reflect.types;

/**
 * A named type as it appears in metadata; it prints as its qualified name.
 */
public class TypeElement {

    private final String qualifiedName;

    public TypeElement(final String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    @Override
    public String toString() {
        return qualifiedName;
    }
}
