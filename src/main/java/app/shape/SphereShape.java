/*
 * A data holder for a sphere. The default angle ranges, 0 to 360 around and 0 to 180 along, cover
 * the whole sphere; setting angleV to 0 to 90 covers half of the along range.
 */
package app.shape;

import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * A sphere (or a part of one) in one colour: its width, height and depth, its divisions around
 * and along, and the angle ranges (degrees) it covers around and along.
 */
public class SphereShape implements Shape {
    public final Vector32 size = new Vector32(1f);
    public int divisionsU = 16;
    public int divisionsV = 16;
    public final Vector22 angleU = new Vector22(0f, 360f);
    public final Vector22 angleV = new Vector22(0f, 180f);
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
}
