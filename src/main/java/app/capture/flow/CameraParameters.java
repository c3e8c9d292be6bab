/*
 * Holds three mutable pairs with no logic; with the default zero size, the documented focal-length
 * formula gives zero until a size is set.
 */
package app.capture.flow;

/**
 * The photo's camera: image [size] in pixels, [sensor] size and the [ratio] the focal length is
 * scaled by (sensor units to pixels: fx = size.x * sensor.x / ratio.x).
 */
public class CameraParameters {
    public Point2 size = new Point2(0f, 0f);
    public Point2 sensor = new Point2(1f, 1f);
    public Point2 ratio = new Point2(1f, 1f);

    @Override
    public String toString() {
        return "size=" + size + " sensor=" + sensor + " ratio=" + ratio;
    }
}
