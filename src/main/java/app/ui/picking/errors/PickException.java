/*
 * Unchecked, so it can leave a pick without a throws clause.
 */
package app.ui.picking.errors;

/**
 * A pick on the scene that could not be resolved.
 */
public class PickException extends RuntimeException {

  public PickException(final String message) {
    super(message);
  }
}
