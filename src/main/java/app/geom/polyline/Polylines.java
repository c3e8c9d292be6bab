package app.geom.polyline;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Helpers on polylines given as their list of points.
 */
public final class Polylines {

    private Polylines() {
    }

    /**
     * A copy of the point at index, or null when the polyline has no such point (an empty line).
     */
    public static Vector2 pointAt(List<Vector2> points, int index) {
        if (index < 0 || index >= points.size()) return null;
        return points.get(index).cpy();
    }
}
