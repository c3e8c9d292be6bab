package app.listeners

interface DismissListener {
  /**
   * Indicates that the listened Component may require dismissal.
   */
  fun onDismiss()
}
