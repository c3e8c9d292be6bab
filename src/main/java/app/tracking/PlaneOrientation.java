package app.tracking;

/**
 * Orientation of a tracked plane.
 */
public enum PlaneOrientation {
  /**
   * FlooringController skips planes in this state, so they never get a representation.
   */
  UNKOWN,
  HORIZONTAL,
  VERTICAL
}
