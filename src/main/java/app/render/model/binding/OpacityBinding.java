package app.render.model.binding;

import app.engine.shader.Attribute2;
import app.render.model.scene.attribute.MaterialBlend;
import app.render.shader.wrapper.ModelAttribute;

/**
 * Writes the opacity of a material blend.
 */
public class OpacityBinding implements ModelAttribute {

    public final MaterialBlend attribute;

    public OpacityBinding(Attribute2 shaderAttribute, MaterialBlend attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // Value must be a Float. Null throws on unboxing.
        Float val = (Float) value;
        attribute.opacity = val;
    }
}
