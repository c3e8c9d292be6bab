/*
 * Mutable position of one tracked touch, plus a flag marking that it moved since the last check.
 */
package input.gesture;

import app.geom.vector2.Vector22;

public final class Pointer {

    public Vector22 position;
    public boolean dragged;

    public Pointer(float x, float y) {

        this.position = new Vector22();
        this.position.x = x;
        this.position.y = y;

    }

}
