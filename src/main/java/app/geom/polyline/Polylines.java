/*
 * Static helpers for polylines held as point lists; the class is never instantiated.
 */
package app.geom.polyline;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Helpers on polylines given as lists of points.
 */
public final class Polylines {

    private Polylines() {
    }

    /**
     * The point at the index, or null when the polyline is shorter.
     */
    public static Vector2 pointAt(final List<Vector2> points, final int index) {
        // Only the upper bound is checked: index 3 of a three-point list gives null, while a
        // negative index goes on to get and throws.
        return index < points.size() ? points.get(index) : null;
    }
}
