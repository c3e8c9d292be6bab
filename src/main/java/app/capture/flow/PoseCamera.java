/*
 * Defaults to one unit above the origin, looking down negative z with y up.
 */
package app.capture.flow;

/** The camera a pose estimation found: its position, viewing direction and up vector. */
public class PoseCamera {
    public Point3 position = new Point3(0f, 0f, 1f);
    public Point3 direction = new Point3(0f, 0f, -1f);
    public Point3 up = new Point3(0f, 1f, 0f);
}
