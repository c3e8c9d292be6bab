package app.tracking;

/**
 * Simple one-method listener to know when an Item's tracking is updated.
 */
public interface UpdateListener {
  /**
   * Called when this item's status has been updated.
   */
  void onUpdate();
}
