package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

class ConfigureItemAction(
    private val model: ConfiguratorModel,
    private val host: ConfiguratorHost,
    private val id: Long,
    private val items: List<Pair<AbstractChooserItem, Boolean>>,
    private val item: PartChooserItem
) : () -> Unit {
    override fun invoke() {
        // Delays configuring the item until invoked, passing the captured values unchanged.
        model.configureItem(host, id, items, item)
    }
}
