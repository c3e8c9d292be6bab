/*
 * Groups accessors for the tracking camera, frame, state and view.
 */
package app.tracking;

public interface TrackingSource {
	CameraSource getCamera () ;

	FrameSource getFrame () ;

	Tracking getTrackingState () ;

	ViewSource getView () ;
}
