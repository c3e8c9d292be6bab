package app.tracking;

/**
 * Gives the camera of a scan; the tracker of the scan is its own source.
 */
public interface CameraSource {
}
