/*
 * Fills a load request in place: the stored furniture id becomes its configurationId, and its mode
 * is set to ALL_LOCATIONS.
 */
package app.configuration.export

import app.configuration.accessory.ConfigurationLoader.AccessoryMode
import app.configuration.accessory.ConfigurationLoader.LoadRequest

class FurnitureFilterLambda(
    val furnitureId: Long,
) : (LoadRequest) -> Unit {
    override fun invoke(request: LoadRequest) {
        request.configurationId = furnitureId
        request.mode = AccessoryMode.ALL_LOCATIONS
    }
}
