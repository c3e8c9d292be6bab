/*
 * A bare list holder: nothing here bounds or trims its entries.
 */
package app.capture.flow;

import java.util.ArrayList;
import java.util.List;

/** The poses solved so far for the current page, newest last. */
public class PoseBuffer {
    public List<CameraPose> entries = new ArrayList<>();
}
