/*
 * Turns one configuration into a report row appended to the script's report stream; the theme
 * scope writes seven theme columns, and other scopes write three id columns.
 */
package app.configuration.export

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import io.reactivex.rxjava3.functions.Function

class ConfigurationRowWriter(val task: ConfigurationStreamTask) :
    Function<Configuration, Boolean> {
    override fun apply(configuration: Configuration): Boolean {
        if (configuration.hasFurniture()) {
            val furniture = configuration.furniture()
            // The stream is handed the header writer that matches this scope.
            val stream = task.script.getReportStream(ExportHeaderWriter(this))
            // Falls back to the CLASSIC id style when no data loader or config is set.
            val configurationReference = configuration.convert.let {
                it.configurationId(
                    (task.script.dataLoader?.config?.configurationIdStyle
                        ?: ConfigurationConverter.ConfigurationIdStyle.CLASSIC)
                )
            }
            val furnitureLine =
                when {
                    task.scope.forThemes -> {
                        // A configuration with no theme is skipped by returning true early.
                        val theme = configuration.themeInstance()
                            .theme()
                            ?: return true
                        // The photo URL is kept only when the document's fileable type is theme;
                        // otherwise that cell is null.
                        val themePhotoUrl = theme.photo()?.asDocument()?.takeIf { it.fileableType()?.value() == "theme" }
                            ?.url()
                        listOf(
                            furniture.internalReference(), furniture.reference(), configuration.name(),
                            theme.id().toString(), theme.name() ?: "", themePhotoUrl, configurationReference
                        )
                    }
                    else -> {
                        listOf(furniture.id().toString(), configuration.reference(), configurationReference)
                    }
                }
            if (furnitureLine.isNotEmpty()) {
                stream.append(zzds.L(furnitureLine))
            }
        }
        // Always true, including for configurations without furniture; ConfigurationStreamTask
        // ignores the values.
        return true
    }
}
