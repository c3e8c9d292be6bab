package app.ar.scene;

import app.subject.ValueSubject;
import app.tracking.Tracking;

/**
 * Holds the tracking and orientation values that the UI observes through subjects.
 */
public class TrackingStateStore implements Tracking
{
    public final ValueSubject<OrientationStatus> orientationSubject = new ValueSubject<>(OrientationStatus.ORIENTATION_ENOUGH);
    public final ValueSubject<TrackingPhase> trackingSubject = new ValueSubject<>(TrackingPhase.SEARCHING);
    public TrackingPhase trackingStateValue = TrackingPhase.SEARCHING;
    public OrientationStatus orientationValue = OrientationStatus.ORIENTATION_ENOUGH;

	
	public void setOrientation(OrientationStatus value)
	{
		// Emits only on change. The subject's value is set before emit so readers inside the
		// callback see the new value.
		if (!value.equals(orientationValue))
        {
            ValueSubject<OrientationStatus> subject = orientationSubject;
            subject.value = value;
            subject.hasValue = true;
            subject.emit(value);
            orientationValue = value;
        }
	}

    // For app/visualization/ar (DistanceStateObservable, ArSession): whether the device has moved
    // far enough to scan, observed as the orientation is.
    public final ValueSubject<DistanceStatus> distanceSubject = new ValueSubject<>(DistanceStatus.DISTANCE_NOT_ENOUGH);
    public DistanceStatus distanceValue = DistanceStatus.DISTANCE_NOT_ENOUGH;

    /** The distance states, the current one first. */
    public ValueSubject<DistanceStatus> distanceState()
    {
        return distanceSubject;
    }

    /** Emits only on change, the subject's value set first, as setOrientation does. */
    public void setDistance(DistanceStatus value)
    {
        if (!value.equals(distanceValue))
        {
            distanceSubject.value = value;
            distanceSubject.hasValue = true;
            distanceSubject.emit(value);
            distanceValue = value;
        }
    }
}
