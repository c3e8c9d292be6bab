package app.chooser.controller.managers

import app.chooser.controller.ConfiguratorHost
import app.configurator.model.ConfiguratorModel
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

/**
 * Loads the theme of [item] on configuration [configurationId] through the model; [previous] is
 * the last fully loaded theme, which the model goes back to when the load fails (null: none).
 */
class ThemeLoadAction(
    private val model: ConfiguratorModel,
    private val configurationId: Long,
    private val previous: PartChooserItem?,
    private val item: PartChooserItem,
) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        model.loadTheme(host, configurationId, item, previous)
    }
}
