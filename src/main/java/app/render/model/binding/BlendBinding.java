package app.render.model.binding;

import app.engine.shader.Attribute2;
import app.render.model.scene.attribute.MaterialBlend;
import app.render.shader.wrapper.ModelAttribute;

/**
 * Writes the blended flag of a material blend.
 */
public class BlendBinding implements ModelAttribute {

    public final MaterialBlend attribute;

    public BlendBinding(Attribute2 shaderAttribute, MaterialBlend attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // Value must be a Boolean. Null throws on unboxing.
        Boolean val = (Boolean) value;
        attribute.blended = val;
    }
}
