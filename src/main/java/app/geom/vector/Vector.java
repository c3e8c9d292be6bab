/*
 * Abstract base: subclasses supply squared length and squared distance, and distance and setLength
 * are built on them.
 */
package app.geom.vector;

import app.geom.vector3.Vector32;

public abstract class Vector<C extends Vector> {

    public abstract float lengthSquared();

    public float distance(C other) {
        return (float) Math.sqrt(distanceSquared(other));
    }

    public abstract float distanceSquared(C other);

    public C setLength(float length) {
        Vector32 self = (Vector32) this;
        // The scale factor is sqrt(length² / current²), so (3,0,4) set to length 10 is scaled by
        // sqrt(100/25) = 2.
        self.scale((float) Math.sqrt((length * length) / lengthSquared()));
        return  (C) self;
    }
}
