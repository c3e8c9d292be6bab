package app.tracking;

/**
 * The kinds of planes that can be discovered during the scan.
 */
public enum PlaneMode {
  /**
   * Do not discover new planes.
   */
  PLANES_NONE,
  /**
   * Discover only horizontal planes.
   */
  PLANES_HORIZONTAL,
  /**
   * Discover only vertical planes.
   */
  PLANES_VERTICAL,
  /**
   * Discover horizontal and vertical planes.
   */
  PLANES_HORIZONTAL_AND_VERTICAL
}
