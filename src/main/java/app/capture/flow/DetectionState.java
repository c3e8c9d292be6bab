/*
 * Public mutable buffers with no logic: corners starts as four empty slots and candidates as an
 * empty list, while the other arrays and debugInfo start as null.
 */
package app.capture.flow;

import java.util.ArrayList;
import java.util.List;

/** Working buffers of one white-page detection: image buffers, edges, lines and candidates. */
public class DetectionState {
    public Point2[] corners = new Point2[4];
    public float[] edgeBuffer;
    public float[] lineBuffer;
    public String debugInfo;
    public byte[] inputBuffer;
    public byte[] sourceBuffer;
    public byte[] outputBuffer;
    public List<Point2[]> candidates = new ArrayList<>();
}
