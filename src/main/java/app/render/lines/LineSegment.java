/*
 * Describes one line whose endpoints, dash and gap lengths and colour are all set once in the
 * constructor; the colour is copied in, not shared.
 */
package app.render.lines;

import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * One straight line of a {@link LineShape}, from start to end in the owner's space, drawn in one
 * colour as dashes of dashLength separated by gaps of gapLength (a zero gap draws it solid).
 */
public class LineSegment {
    public final Vector32 start = new Vector32(0f);
    public final Vector32 end = new Vector32(0f);
    public final float dashLength;
    /**
     * A zero or negative dash or gap makes the segment solid.
     */
    public final float gapLength;
    public final Color2 color = new Color2();

    /** The colour is copied, so the caller may reuse its own. */
    public LineSegment(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1,
                       final float dashLength, final float gapLength, final Color2 color) {
        // The endpoint vectors are final, so the constructor sets their components rather than
        // replacing them.
        start.setComponents(x0, y0, z0);
        end.setComponents(x1, y1, z1);
        this.dashLength = dashLength;
        this.gapLength = gapLength;
        this.color.copyFrom(color);
    }
}
