package app.tracking;

/**
 * A kind of surface a plane can be.
 */
public enum SurfaceType {
  /**
   * The spelling UNKOWN is the constant's actual name and must be used as written.
   */
  UNKOWN,
  GROUND
}
