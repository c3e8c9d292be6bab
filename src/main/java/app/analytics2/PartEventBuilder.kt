/*
 * Fills an event for a chosen shade or accessory with the configurator category, an action chosen
 * by part type, and the product and part fields.
 */
package app.analytics2

import app.analytics2.AnalyticsSink.Event
import app.analytics2.AnalyticsSink.EventAction
import app.analytics2.AnalyticsSink.EventCategory
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart
import com.talrerel.quadenix.core.model.objects.server.Furniture

class PartEventBuilder(
    private val part: FurniturePart,
    private val furniture: Furniture?
) : (Event) -> Unit {
    override fun invoke(event: Event) {
        event.setCategory(EventCategory.CONFIGURATOR.analyticsKey)
        // Only SHADE and ACCESSORY map to an action and any other type throws, so callers filter
        // types first, as trackPartChosen does.
        val action = when (part.partType()) {
            ModelType.SHADE -> EventAction.SHADE
            ModelType.ACCESSORY -> EventAction.ACCESSORY
            else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
        }
        event.setAction(action.analyticsKey)
        // A null furniture throws here, after category and action are set but before any product
        // or part field is added.
        Analytics.putPartFields(event, furniture!!, part.id(), part.reference(), part.name(), part.family())
    }
}
