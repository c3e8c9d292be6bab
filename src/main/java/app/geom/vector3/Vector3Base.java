/*
 * Base for 3D vectors; subclasses must set all three components in one call.
 */
package app.geom.vector3;

import app.geom.vector.Vector;

public abstract class Vector3Base<C extends Vector3Base<C>> extends Vector<C> {

    public abstract C set(float x, float y, float z);
}
