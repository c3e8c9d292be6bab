/*
 * Adapts a BlendingAttribute to the ModelAttribute setter, so that a generic value switches its
 * blended flag.
 */
package app.render.model.binding;

import app.render.attribute.Attribute2;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import app.render.shader.wrapper.ModelAttribute;

public class BlendBinding implements ModelAttribute {

    public final BlendingAttribute attribute;

    public BlendBinding(Attribute2 shaderAttribute, BlendingAttribute attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // Only a Boolean is accepted; any other type throws ClassCastException, and null throws
        // when unboxed.
        Boolean val = (Boolean) value;
        attribute.blended = val;
    }
}
