/*
 * Declares a settable material value and a pair of floats for values set together.
 */
package app.render.shader.wrapper;

/**
 * One value of a model's material that can be changed while it is shown (a colour, an opacity, a
 * texture offset...): setting it writes the material attribute it is bound to.
 */
public interface ModelAttribute {

    /**
     * The value's runtime kind decides the attribute written. In ModelInstanceData a PropertyPair
     * is an offset, with first as u and second as v.
     */
    void setValue(Object value);

    /** Two floats set together, such as the u and v of a texture offset. */
    class PropertyPair {
        public final float first;
        public final float second;

        public PropertyPair(final float first, final float second) {
            this.first = first;
            this.second = second;
        }
    }
}
