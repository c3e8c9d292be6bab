package app.chooser.controller

import app.poi.controller.PoiController
import io.reactivex.rxjava3.functions.Consumer

/**
 * Negative root or node ids are passed on as null to the project controller.
 */
class SelectionRangeConsumer(val owner: RangeOwner) : Consumer<PoiController.NodeId> {
    override fun accept(item: PoiController.NodeId) {
        owner.outer.projectController.setSelectedAccessory(
                rootId = item.rootId.takeIf { it >= 0 },
                nodeId = item.nodeId.takeIf { it >= 0 }
        )
    }
}
