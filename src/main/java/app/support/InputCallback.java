/*
 * Receives a change in validity as a boolean and message text.
 */
package app.support;

public interface InputCallback {
  void onValidChanged(boolean valid);
  void onMessage(CharSequence message);
}
