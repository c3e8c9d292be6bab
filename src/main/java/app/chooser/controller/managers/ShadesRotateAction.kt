/*
 * Reloads, through the model, every shade of one configuration that sits on the parents named in
 * parts, so the 3D view draws them again. Invoking it checks that the configuration still exists,
 * collects the matching shades by parent id and passes them all as one add, with the first shade
 * as the data's part.
 */
package app.chooser.controller.managers

import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.PartAddingData
import app.configurator.model.ConfiguratorModel
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.utils.DataPair

/**
 * Shows turned shades in the 3D view: the shades of configuration [configurationId] placed on the
 * parents of [parts] (3D target, parent instance id) are loaded again through the model, whose
 * decals take the rotation the chooser stored on the shades and their instance.
 */
class ShadesRotateAction(
    private val model: ConfiguratorModel,
    private val configurationId: Long,
    private val parts: List<DataPair<*, Long>>,
) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        // The configuration may have been removed since the rotation was asked for.
        if (host.projectState.currentState.project.getConfiguration(configurationId, true) == null) return
        val data = PartAddingData(host, configurationId)
        // Only the parent instance ids are read; the set merges duplicates and gives each shade a
        // constant-time lookup.
        val parentIds = parts.map { it.second }.toSet()
        val shades: List<BasePart<*>> =
            data.config.shades().values.filter { it.relationship().location().parentId in parentIds }
        // No shade on those parents means nothing to draw again, so the model is not called.
        if (shades.isEmpty()) return
        data.part = shades.first()
        data.callbacks = arrayOf()
        model.addPart(host, data, { shades }, emptyList<Any>())
    }
}
