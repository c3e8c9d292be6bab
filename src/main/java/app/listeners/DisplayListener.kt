/*
 * Each event is an argument-less call, so implementors read any state they need themselves. Saving
 * is split into a request call and a completion call.
 */
package app.listeners

/**
 * Hears the configurator's display events that the project controller reports: the view shown
 * again after a reset, the editor state, a save asked for and done, the view updated, a refresh.
 */
interface DisplayListener {
  fun onShown()
  fun onEditorStateChanged()
  fun onSaveRequested()
  fun onStateSaved()
  fun onViewUpdated()
  fun onRefresh()
}
