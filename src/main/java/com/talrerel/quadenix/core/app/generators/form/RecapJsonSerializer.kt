/*
 * Writes one recap's fields through the writer it is given; it puts only values and opens or
 * closes no object itself.
 */
package com.talrerel.quadenix.core.app.generators.form

import app.text.util.json.JsonWriter2
import app.text.util.step.JsonWriterStep
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * Writes one product of the cart for the web cart's analytics (SenderController's
 * cartAnalyticsJson): its furniture, reference, name, quantity and price.
 */
object RecapJsonSerializer : JsonWriterStep<JsonWriter2, ProjectRecapView> {
    override fun write(writer: JsonWriter2, value: ProjectRecapView) {
        val configuration = value.configuration
        // A configuration without furniture writes no id or name, only reference, quantity and
        // price.
        if (configuration.hasFurniture()) {
            writer.putLong("id", configuration.furniture().id())
            writer.putString("name", configuration.furniture().name())
        }
        writer.putString("reference", configuration.reference())
        writer.putInt("quantity", value.quantity)
        // toPlainString keeps the price out of exponent notation: 1E+3 is written as 1000.
        writer.putString("price", value.totalPrice().toPlainString())
    }
}
