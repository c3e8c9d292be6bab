/*
 * Writes one configuration as a json object. Its "id" is the next value of a shared
 * ConfigurationIds counter rather than the configuration's own id, so numbering follows write
 * order across every writer holding that counter. Furniture and theme ids are written only when
 * furniture exists, and parametric sizes only when both parametric checks pass. Accessories and
 * shades follow as arrays through their part writers.
 */
package app.export.writer

import app.configuration.bridge.DateFormats
import app.text.util.json.JsonWriter2
import app.text.util.step.JsonWriterStep
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class ConfigurationWriter(private val configurationIds: ConfigurationIds) : JsonWriterStep<JsonWriter2, Configuration> {
    override fun write(writer: JsonWriter2, configuration: Configuration) {
        // Post-increment writes the current value and then advances it: with a counter of 0, this
        // configuration gets 0 and the next gets 1.
        writer.putLong("id", configurationIds.counter++)
        writer.putString("date", DateFormats.formatDbDate(configuration.creationDate))
        val transformations = configuration.transformations()
        writer.beginObject("furniture_transformations")
        TransformationsWriter().write(writer, transformations)
        writer.endObject()
        if (configuration.hasFurniture()) {
            writer.putLong("furniture_id", configuration.furniture().id())
            // ?.id() yields null when lastLoadedTheme returns null, and putLong receives that null
            // as is.
            writer.putLong("dressing_theme_id", configuration.themeInstance().lastLoadedTheme()?.id())
            writer.putLong("assembly_theme_id", configuration.assemblyThemeInstance().lastLoadedTheme()?.id())
        }
        // Parametric fields are written only when both conditions hold.
        if (configuration.hasParametricInformation() && configuration.isParametric) {
            val information = configuration.parametricInformation()
            writer.putString("param_type", information.type.serverValue())
            writer.putInt("param_count", information.doorPanelCount)
            writer.putInt("param_door_width", information.fixedIndividualDoorWidth)
            writer.putFloat("param_depth", information.depth)
            writer.putFloat("param_height", information.height)
            writer.putFloat("param_width", information.width)
        }
        writer.putArray("accessories", configuration.accessories().values, AccessoryWriter())
        writer.putArray("shades", configuration.shades().values, ShadeWriter())
    }
}
