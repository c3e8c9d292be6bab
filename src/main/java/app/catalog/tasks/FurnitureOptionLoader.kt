package app.catalog.tasks

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Sets how furnitures may be set up in 3D: the shade config of their dressing and the accessory
 * config of their assembly, both worked out by the controller from the themes.
 */
class FurnitureOptionLoader {

    fun load(furnitures: Collection<Furniture>) {
        val controller = Model.controller()
        for (furniture in furnitures) {
            // A furniture without dressing has no shades to choose, so its shade config stays unset.
            furniture.dressingId()?.let { furniture.shadeConfig = controller.shadeConfigFor(it) }
            furniture.accessoryConfig = controller.accessoryConfigFor(furniture.id(), furniture.assemblyId())
        }
    }
}
