/*
 * Callback contract with start, end and cancel notifications, taking no arguments.
 */
package input.dispatch;

public interface Listener {

    void onStart();

    void onEnd();

    void onCancel();

}
