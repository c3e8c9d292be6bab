package app.chooser.controller

import app.chooser.controller.poi.ShowPointOfInformation
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.functions.Consumer

/**
 * Stores the received point of information on the presenter and reloads it to show its details.
 */
class PointOfInformationConsumer<T>(val owner: PoiClickObserver) :
    Consumer<T> {
    override fun accept(t: T) {
        val poiData = owner.presenter.poi
        poiData.poi = t as PointOfInformation
        poiData.reload(ShowPointOfInformation(poiData))
    }
}
