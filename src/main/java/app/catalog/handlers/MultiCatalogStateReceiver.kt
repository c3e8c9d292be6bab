/*
 * Applies the given holder action with the fragment's current controller. When the controller is
 * null, the action is not called at all.
 */
package app.catalog.handlers

import app.cart.controller.MultiCatalogController
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment

class MultiCatalogStateReceiver @JvmOverloads constructor(
    private val fragment: MultiCatalogFragment,
    private val action: MultiCatalogButtonsHolder.(MultiCatalogController) -> Unit
) : (MultiCatalogButtonsHolder) -> Unit {
  override fun invoke(holder: MultiCatalogButtonsHolder) {
    fragment.controller?.let {
      action(holder, it)
    }
  }
}
