package app.tracking;

/**
 * States of the scanning process and of the device's orientation and distance.
 */
public interface Tracking {
  /**
   * The different phases of the AR scanning process, also called "tracking".
   */
  enum TrackingPhase {
    /**
     * The phases are listed in the order a scan goes through them.
     */
    SEARCHING,
    INITIALIZING,
    TRACKING
  }

  /**
   * Whether the device has moved far enough to scan.
   */
  enum DistanceStatus {
    /**
     * DISTANCE_ENOUGH means the device has moved far enough to scan.
     */
    DISTANCE_NOT_ENOUGH,
    DISTANCE_ENOUGH
  }

  /**
   * Whether the device's orientation is suitable to scan.
   */
  enum OrientationStatus {
    ORIENTATION_NOT_ENOUGH,
    ORIENTATION_ENOUGH
  }
}
