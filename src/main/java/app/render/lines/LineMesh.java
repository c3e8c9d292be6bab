/*
 * Line set of solid lines one pixel wide. Each addLine stores a new LineSegment with zero dash and
 * gap, which the lines factory draws as one piece.
 */
package app.render.lines;

import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * A {@link LineShape} filled line by line with solid lines (grids, box edges, polylines).
 */
public class LineMesh extends LineShape {

    public LineMesh() {
        super(1f);
    }

    public void addLine(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1,
                        final Color2 color) {
        lines.add(new LineSegment(x0, y0, z0, x1, y1, z1, 0f, 0f, color));
    }

    /** The points are copied, so callers may reuse them for the next line. */
    public void addLine(final Vector32 from, final Vector32 to, final Color2 color) {
        // Only the coordinates are passed on; the vectors themselves are not kept.
        addLine(from.x, from.y, from.z, to.x, to.y, to.z, color);
    }
}
