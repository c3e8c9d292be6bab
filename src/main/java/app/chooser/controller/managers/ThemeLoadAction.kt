/*
 * Turns a theme already set on a configuration into one model load. On invoke it finds the
 * configuration, builds adding data tagged with the chooser item and gathers the theme's shades
 * plus the configuration's accessories. It hands them to the model as a single add. When nothing
 * is gathered it ends the theme's loading directly instead.
 */
package app.chooser.controller.managers

import app.chooser.controller.ConfiguratorHost
import app.configuration.bridge.DefaultConfigurationCreator
import app.configuration.parts.PartAddingData
import app.configurator.model.ConfiguratorModel
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils

/**
 * Loads the theme of [item] on configuration [configurationId] through the model: the theme was
 * put on the configuration before this runs (ThemeInstance.loadFrom), so the theme's shades
 * (replacing those of their zones, as ThemeConfigurationLoader stores them) and the configuration's
 * accessories are loaded, as one element load carrying [item]; the model ends the theme's loading
 * once they are shown. [previous] is the last fully loaded theme (null: none),
 * which the theme instance keeps as such until then.
 */
class ThemeLoadAction(
    private val model: ConfiguratorModel,
    private val configurationId: Long,
    private val previous: PartChooserItem?,
    private val item: PartChooserItem,
) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        // A configuration removed before the action runs ends it here: nothing is loaded and
        // endLoadingFor is not called.
        val configuration = host.projectState.currentState.project.getConfiguration(configurationId, true) ?: return
        val data = PartAddingData(host, configurationId)
        data.chooserItem = item
        data.callbacks = arrayOf()
        val parts: List<BasePart<*>> =
            PartsUtils.allShadesFromTheme(data.config, DefaultConfigurationCreator.getInstance()) + data.config.accessories().values
        if (parts.isEmpty()) {
            // A theme with nothing to show is fully loaded at once.
            configuration.themeInstance().endLoadingFor(item.theme())
            return
        }
        // The supplier returns the list built above, so the model gets exactly the parts counted
        // by the isEmpty check.
        model.addPart(host, data, { parts }, emptyList<Any>())
    }
}
