/*
 * Keeps the list it is given by reference, not a copy, so later changes to that list show through.
 */
package app.ui.lineeditor;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * A polyline the user drew in the line editor, with its first point.
 */
public class PolylineChange {

    public final List<Vector2> points;
    public final Vector2 start;

    public PolylineChange(final List<Vector2> points, final Vector2 start) {
        this.points = points;
        this.start = start;
    }
}
