/*
 * Unchecked and separate from PickException, so a catch of PickException does not take it.
 */
package app.ui.picking.errors;

/**
 * A pick given up before it ended, e.g. because the scene changed under it.
 */
public class PickAbortException extends RuntimeException {

  public PickAbortException(final String message) {
    super(message);
  }
}
