/*
 * Adapts an IntAttribute2 so that a generic setValue call writes its value field.
 */
package app.render.model.binding;

import app.render.attribute.Attribute2;
import app.render.model.scene.attribute.IntAttribute2;
import app.render.shader.wrapper.ModelAttribute;

public class IntBinding implements ModelAttribute {

    public final IntAttribute2 attribute;

    public IntBinding(Attribute2 shaderAttribute, IntAttribute2 attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // A non-Integer value throws ClassCastException, and a null Integer throws when unboxed.
        Integer val = (Integer) value;
        this.attribute.value = val;
    }
}
