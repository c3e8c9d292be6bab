/*
 * Both ends are built from Vector32(0f) and are final, so callers set their components in place.
 */
package app.shape;

import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * A straight line segment in one colour.
 */
public class LineShape implements Shape {
    /** The node and part id; null gives an internal one. */
    public String id;
    public final Vector32 start = new Vector32(0f);
    public final Vector32 end = new Vector32(0f);
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
}
