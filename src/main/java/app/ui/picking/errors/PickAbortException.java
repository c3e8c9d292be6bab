package app.ui.picking.errors;

/**
 * A pick that was given up before it ended, for example because the scene changed under it.
 */
public class PickAbortException extends RuntimeException {
}
