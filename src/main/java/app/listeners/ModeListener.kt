/*
 * Neither callback carries the mode, so the listener reads the current mode when it is called.
 */
package app.listeners

/**
 * Hears the configurator's 3D mode: [onModeChanged] when the project controller switches mode,
 * [refresh] when the 3D view is displayed again in its current mode.
 */
interface ModeListener {
  fun onModeChanged()
  fun refresh()
}
