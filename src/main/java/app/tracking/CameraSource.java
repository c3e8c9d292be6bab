package app.tracking;

/**
 * The AR camera side of a tracking source, as handed out by TrackingSource.getCamera().
 */
public interface CameraSource {
}
