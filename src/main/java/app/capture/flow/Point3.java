/*
 * Mutable three-float point; without an equals override, points compare by reference, and a shared
 * instance can change under its holders.
 */
package app.capture.flow;

/** A corner of the white page in page space (the page's own plane, z = 0 for a flat sheet). */
public class Point3 {
    public float x;
    public float y;
    public float z;

    public Point3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
