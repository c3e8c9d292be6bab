/*
 * Callbacks to set a selected state and to report being shown.
 */
package app.listeners

interface ToggleListener {
  fun setSelected(selected: Boolean)
  fun onShown()
}
