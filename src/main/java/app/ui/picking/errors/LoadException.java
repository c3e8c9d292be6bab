/*
 * The base checked error of model loading; it carries only a message.
 */
package app.ui.picking.errors;

/**
 * A model of the scene could not be loaded.
 */
public class LoadException extends Exception {

  public LoadException(final String message) {
    super(message);
  }
}
