/*
 * A single callback, so it can be given as a lambda.
 */
package app.ui.picking;

/**
 * Told by a view when applying a state shows or hides it.
 */
public interface ViewListener {

    void onVisibilityChanged(boolean visible);
}
