/*
 * Wraps one part add as a function of the host, so it can run at once or be posted; invoking it
 * hands the model the host, the adding data, a supplier of the parts to load and the instances for
 * the callbacks.
 */
package app.chooser.controller.managers

import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.PartAddingData
import app.configurator.model.ConfiguratorModel
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance

/**
 * Adds the part of [data] to its configuration through the model, on the host attached when the
 * action runs. [ids] are the target ids the chooser cleared of their former part for this add
 * (already gone from the configuration, so only the chosen part is loaded); [instances] the part
 * instances handed to the model's callbacks.
 */
internal class ModelAddPartAction(
    private val model: ConfiguratorModel,
    private val data: PartAddingData,
    private val ids: List<Long>,
    private val instances: List<PartInstance>,
) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        // listOfNotNull makes a null data.part give an empty list rather than a list holding null.
        model.addPart(host, data, { listOfNotNull(data.part) }, instances)
    }
}
