/*
 * Receives the parts to remove and runs a RemovePartsAction on the model's host, passing itself so
 * that the action reads model, removing and items from it.
 */
package app.configurator.model

import app.configuration.parts.PartRemovingData
import com.talrerel.quadenix.core.model.objects.server.BasePart

class RemovePartsCallback(
    val model: ConfiguratorModel,
    val removing: PartRemovingData,
    val items: MutableSet<BasePart<*>>,
) : (List<BasePart<*>>) -> Unit {

  override fun invoke(parts: List<BasePart<*>>) {
    model.withHost(
        RemovePartsAction(
            this,
            parts,
        ))
  }
}
