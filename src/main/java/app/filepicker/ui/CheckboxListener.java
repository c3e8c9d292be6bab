/*
 * Marker interface without methods; click handling casts it to FileItemAdapter.ItemCheckListener.
 */
package app.filepicker.ui;

public interface CheckboxListener {
}
