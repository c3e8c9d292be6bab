/*
 * Adds setAll, which writes one value to both fields through a cast to Vector22.
 */
package app.geom.vector2;

import app.geom.vector.Vector;

public abstract class Vector2Base<C extends Vector2Base<C>> extends Vector<C> {

    public C setAll(float value) {
        Vector22 self = (Vector22) this;
        self.x = value;
        self.y = value;

        return (C) self;
    }
}
