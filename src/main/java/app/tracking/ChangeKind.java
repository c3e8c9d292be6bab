package app.tracking;

/**
 * The kind of change which happened to a Plane.
 */
public enum ChangeKind {
  /**
   * Only REMOVED makes FlooringController drop a plane; any other kind creates or refreshes it.
   */
  CREATED,
  UPDATED,
  REMOVED
}
