/*
 * Contract for scene objects that save their state into a ViewCapture through capture and bring it
 * back from one through restore.
 */
package app.report;

import app.capture.ViewCapture;

/**
 * An object of the scene that follows the view contextually (e.g. in AR) and can record its state
 * into a capture of the view, and be put back as a capture recorded it.
 */
public interface Listener {

    void capture(ViewCapture capture);

    void restore(ViewCapture capture);
}
