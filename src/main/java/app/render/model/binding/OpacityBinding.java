/*
 * Adapts a BlendingAttribute so that a generic setValue call writes its opacity field.
 */
package app.render.model.binding;

import app.render.attribute.Attribute2;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import app.render.shader.wrapper.ModelAttribute;

public class OpacityBinding implements ModelAttribute {

    public final BlendingAttribute attribute;

    public OpacityBinding(Attribute2 shaderAttribute, BlendingAttribute attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // The value must be a Float: null fails on unboxing and other types fail on the cast.
        Float val = (Float) value;
        attribute.opacity = val;
    }
}
