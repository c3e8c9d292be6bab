package app.tracking;

/**
 * The AR view side of a tracking source, as handed out by TrackingSource.getView().
 */
public interface ViewSource {
}
