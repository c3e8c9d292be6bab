package app.listeners

interface VisibilityListener {
  /**
   * Indicates whether the element is enabled or not.
   */
  fun setEnabled(an: Boolean)
  fun onRefresh()
}
