package app.tracking;

/**
 * The app the tracking is used for.
 */
public enum AppTarget {
  /**
   * NONE means the tracking is not bound to any particular app.
   */
  NONE,

  FLOORING_APP
}
