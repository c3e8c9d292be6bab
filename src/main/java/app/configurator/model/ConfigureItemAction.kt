/*
 * Function object that, when invoked, passes its stored host, id, parts and optional chooser item
 * to the model's addLoadedPart, deferring that call until invoked.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart

class ConfigureItemAction(
    private val model: ConfiguratorModel,
    private val host: ConfiguratorHost,
    private val id: Long,
    private val items: List<BasePart<*>>,
    private val item: PartChooserItem?
) : () -> Unit {
    override fun invoke() {
        model.addLoadedPart(host, id, items, item)
    }
}
