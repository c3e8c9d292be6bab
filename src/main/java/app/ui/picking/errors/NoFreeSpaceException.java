/*
 * The message reads furniture.getName(), so the furniture must be non-null when thrown; as it is
 * unchecked, the compiler does not make callers catch it.
 */
package app.ui.picking.errors;

import app.flooring.poi.Furniture2;

/**
 * No free place was found for a furniture: every position tried overlapped another object. It is
 * unchecked, since the placement search throws it from deep inside a load.
 */
public class NoFreeSpaceException extends RuntimeException {

  /**
   * The furniture that could not be placed.
   */
  public final Furniture2 furniture;

  public NoFreeSpaceException(final Furniture2 furniture) {
    super("No free space for " + furniture.getName());
    this.furniture = furniture;
  }
}
