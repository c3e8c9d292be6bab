/*
 * Base of material sets loaded as assets: it keeps the attribute it was loaded under and returns
 * it through Resource's getMaterial.
 */
package app.render.filter;

import app.render.Resource;
import app.render.attribute.Attribute2;

/**
 * A set of materials loaded as an asset (a shade, a texture set), which is applied to the
 * materials of a model whose ids it is asked for.
 */
public abstract class FilterParams implements Resource {
    /** The attribute it was loaded under. */
    public final Attribute2 attribute;

    protected FilterParams(final Attribute2 attribute) {
        this.attribute = attribute;
    }

    /**
     * Returns the attribute the set was loaded under.
     */
    @Override
    public Attribute2 getMaterial() {
        return attribute;
    }
}
