package app.ui.picking.errors;

/**
 * A pick (finding what lies under a touch) that failed; the command queue logs it and goes on.
 */
public class PickException extends RuntimeException {
}
