/*
 * A data holder for an arc: by default a full 0 to 360 degree outline in the plane facing +y,
 * whose final vectors are edited in place.
 */
package app.shape;

import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * An outline arc in one colour: around {@link #center}, in the plane facing {@link #normal}, from
 * the first to the second of {@link #angles} (degrees), in {@link #divisions} segments.
 */
public class EllipseShape implements Shape {
    public final Vector32 center = new Vector32(0f);
    public final Vector32 normal = new Vector32(0f, 1f, 0f);
    public final Vector22 angles = new Vector22(0f, 360f);
    public int divisions = 32;
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
}
