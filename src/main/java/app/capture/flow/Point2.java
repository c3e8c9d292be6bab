/*
 * Mutable pair of floats; without an equals override, points compare by reference.
 */
package app.capture.flow;

/** A point in the photo, in pixels: a detected corner of the white page. */
public class Point2 {
    public float x;
    public float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
