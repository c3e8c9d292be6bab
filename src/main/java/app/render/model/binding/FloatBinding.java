/*
 * Adapts a FloatAttribute2 so that a generic setValue call writes its value field.
 */
package app.render.model.binding;

import app.render.attribute.Attribute2;
import app.render.model.scene.attribute.FloatAttribute2;
import app.render.shader.wrapper.ModelAttribute;

public class FloatBinding implements ModelAttribute {

    public final FloatAttribute2 attribute;

    public FloatBinding(Attribute2 shaderAttribute, FloatAttribute2 attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // A non-Float value throws ClassCastException, and a null Float throws when unboxed.
        Float val = (Float) value;
        this.attribute.value = val;
    }
}
