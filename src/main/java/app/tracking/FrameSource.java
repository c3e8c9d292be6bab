package app.tracking;

/**
 * Gives the current frame of a scan; the tracker of the scan is its own source.
 */
public interface FrameSource {
}
