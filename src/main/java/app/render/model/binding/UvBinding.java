/*
 * Adapts a TextureRegionAttribute so that one generic setValue call sets both its u and v fields
 * from a single PropertyPair.
 */
package app.render.model.binding;

import app.render.attribute.Attribute2;
import app.render.model.scene.attribute.TextureRegionAttribute;
import app.render.shader.wrapper.ModelAttribute;

public class UvBinding implements ModelAttribute {

    public final TextureRegionAttribute attribute;

    public UvBinding(Attribute2 shaderAttribute, TextureRegionAttribute attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        // The pair's first value goes to u and its second to v; any other type throws
        // ClassCastException.
        ModelAttribute.PropertyPair pair = (ModelAttribute.PropertyPair) value;
        this.attribute.u = pair.first;
        this.attribute.v = pair.second;
    }
}
