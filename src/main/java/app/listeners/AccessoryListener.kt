package app.listeners

import app.project.state.ProjectController.ItemStep
import com.talrerel.quadenix.core.model.objects.server.Accessory

interface AccessoryListener {
  /**
   * The accessory may be null at a position.
   */
  fun setAccessoryAt(position: Long, accessory: Accessory?)
  fun removeAccessory(accessory: Accessory)
  fun addAccessory(accessory: Accessory)
  fun clearAccessories()
  /**
   * This opens configuration for the given step.
   */
  fun showConfiguration(itemStep: ItemStep)

  // For ConfiguratorHost.kt (and Chooser_Container, which overrides it).
  /** The accessory's shades are to be chosen; only a chooser with shade tabs does anything. */
  fun onAccessorySelected(accessory: Accessory) {}
}
