/*
 * Base for four-component vectors; subclasses must set all four components in one call.
 */
package app.geom.vector4;

import app.geom.vector.Vector;

public abstract class Vector4Base<C extends Vector4Base> extends Vector<C> {

    public abstract C set(float x, float y, float z, float w);
}
