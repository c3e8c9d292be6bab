/*
 * ParseContext fills this holder as it reads: ids are appended in file order and attributes are
 * put by usage. Both collections are final, so callers add to them but never replace them.
 */
package app.model.data.material;

import app.model.data.texture.TextureDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A material as read from a model file: the ids it is known by (the first is the one node parts
 * and options name) and its attributes by usage ({@link Attribute2}).
 */
public class Material2 {
    public final List<String> ids = new ArrayList<>();
    /**
     * The map holds one entry per usage code, and put replaces, so a usage read twice keeps the
     * later attribute.
     */
    public final Map<Integer, IAttribute> attributes = new HashMap<>();

    /** One value of a material. */
    public abstract static class IAttribute {
        /**
         * Declared as Object so both kinds share it: a boxed Boolean for BooleanAttribute, the
         * descriptor for TextureAttribute2.
         */
        public final Object value;

        protected IAttribute(Object value) {
            this.value = value;
        }
    }

    /** A yes/no setting of a material, such as double-sidedness. */
    public static class BooleanAttribute extends IAttribute {
        public BooleanAttribute(boolean value) {
            super(value);
        }
    }

    /** A texture of a material; its value is the descriptor. */
    public static class TextureAttribute2 extends IAttribute {
        /**
         * Holds the same object as value, kept with its own type so readers need no cast.
         */
        public final TextureDescriptor descriptor;

        public TextureAttribute2(TextureDescriptor descriptor) {
            super(descriptor);
            this.descriptor = descriptor;
        }
    }
}
