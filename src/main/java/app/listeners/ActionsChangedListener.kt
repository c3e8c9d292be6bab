/*
 * Takes no arguments, so the listener queries the current actions itself.
 */
package app.listeners

/**
 * Told when the set of actions the configurator offers has changed, so its buttons are redrawn.
 */
interface ActionsChangedListener {
  fun onActionsChanged()
}
