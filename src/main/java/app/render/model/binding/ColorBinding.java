/*
 * Adapts a ColorAttribute to ModelAttribute; each color set through it is written both into a
 * Color2 copy and into the attribute's libGDX color.
 */
package app.render.model.binding;

import app.render.attribute.Attribute2;
import app.geom.vector4.Color2;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import app.render.shader.wrapper.ModelAttribute;

public class ColorBinding implements ModelAttribute {

    public final ColorAttribute colorAttribute;
    /**
     * setValue keeps this in step with colorAttribute.color, so callers can read the current color
     * back without going through libGDX.
     */
    public final Color2 colorValue;

    public ColorBinding(Attribute2 shaderAttribute, ColorAttribute attribute) {
        this.colorAttribute = attribute;
        this.colorValue = new Color2(attribute.color.a, attribute.color.r, attribute.color.g, attribute.color.b);
    }

    @Override
    public void setValue(Object value) {
        // Value must be a Color2. The components are passed in red, green, blue, alpha order.
        Color2 c = (Color2) value;
        // The cast above throws ClassCastException for anything that is not a Color2.
        this.colorValue.copyFrom(c);
        this.colorAttribute.color.set(c.red, c.green, c.blue, c.alpha);
    }
}
