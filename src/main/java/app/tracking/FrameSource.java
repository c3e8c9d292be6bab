package app.tracking;

/**
 * The AR frame side of a tracking source, as handed out by TrackingSource.getFrame().
 */
public interface FrameSource {
}
