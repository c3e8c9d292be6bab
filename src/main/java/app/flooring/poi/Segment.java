/*
 * Holds two final end points that set overwrites in place, returning the segment so calls can be
 * chained.
 */
package app.flooring.poi;

import com.badlogic.gdx.math.Vector3;

/**
 * Straight line segment between two points, such as a box edge or a dimension line.
 */
public class Segment {

    public final Vector3 start = new Vector3();
    public final Vector3 end = new Vector3();

    /**
     * Copies both points in, so later changes to the arguments do not move the segment.
     */
    public Segment set(Vector3 start, Vector3 end) {
        this.start.set(start);
        this.end.set(end);
        return this;
    }
}
