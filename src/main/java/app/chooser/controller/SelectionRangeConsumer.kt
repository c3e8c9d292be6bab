/*
 * Forwards a picked node to the project state as the selected accessory, passing negative root or
 * node ids as null.
 */
package app.chooser.controller

import app.chooser.controller.ConfiguratorHost as RangeOwner
import app.poi.controller.PoiController
import io.reactivex.rxjava3.functions.Consumer

class SelectionRangeConsumer(val owner: RangeOwner) : Consumer<PoiController.NodeId> {
    override fun accept(item: PoiController.NodeId) {
        owner.projectState.setSelectedAccessory(
                item.rootId.takeIf { it >= 0 },
                item.nodeId.takeIf { it >= 0 }
        )
    }
}
