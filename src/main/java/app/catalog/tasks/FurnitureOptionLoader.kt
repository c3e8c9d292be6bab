/*
 * Asks the model's controller for each furniture's shade and accessory configs and stores them on
 * the furniture. Also marks each accessory with whether it has shade zones.
 */
package app.catalog.tasks

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Zone

/**
 * Sets how furnitures may be set up in 3D: the shade config of their dressing and the accessory
 * config of their assembly, both worked out by the controller from the themes.
 */
class FurnitureOptionLoader {

    fun load(furnitures: Collection<Furniture>) {
        // The controller is fetched once for the whole list.
        val controller = Model.controller()
        for (furniture in furnitures) {
            // A furniture without dressing has no shades to choose, so its shade config stays unset.
            furniture.dressingId()?.let { furniture.shadeConfig = controller.shadeConfigFor(it) }
            // The accessory config is asked for every furniture, with the assembly id as it is,
            // even when it is absent.
            furniture.accessoryConfig = controller.accessoryConfigFor(furniture.id(), furniture.assemblyId())
        }
    }

    /**
     * Sets whether each of [accessories] offers shades: it does when its zones are loaded and
     * not empty.
     */
    fun fill(accessories: Collection<Accessory>) {
        for (accessory in accessories) {
            // An accessory with no shade zone targets gets false.
            accessory.setHasShades(accessory.targets<Zone>(Modifiable.ModifiableType.SHADES).isNotEmpty())
        }
    }
}
