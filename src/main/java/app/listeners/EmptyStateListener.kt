/*
 * Two callbacks to show or hide an empty-state view.
 */
package app.listeners

interface EmptyStateListener {
  fun showEmpty()
  fun hideEmpty()
}
