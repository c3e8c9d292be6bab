package app.tracking;

/**
 * Gives access to the camera, frame, view and tracking state of the scan.
 */
public interface TrackingSource {
	Camera getCamera () ;

	Frame getFrame () ;

	Tracking getTrackingState () ;

	View getView () ;
}
