/*
 * A plain data holder for an arrow; its vectors and colour are final, so callers change their
 * components rather than assigning new ones.
 */
package app.shape;

import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * An arrow in one colour from {@link #from} to {@link #to}; the cap length and stem thickness are
 * fractions of its length.
 */
public class ArrowShape implements Shape {
    public String id;
    public final Vector32 from = new Vector32(0f);
    public final Vector32 to = new Vector32(0f, 1f, 0f);
    public float capLength = 0.1f;
    public float stemThickness = 0.1f;
    public int divisions = 8;
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
}
