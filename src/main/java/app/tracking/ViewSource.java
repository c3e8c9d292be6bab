package app.tracking;

/**
 * Gives the view of a scan; the tracker of the scan is its own source.
 */
public interface ViewSource {
}
