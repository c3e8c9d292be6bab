/*
 * Forwards a received PointOfInformation to the host presenter's onPoiiStatus. The presenter must
 * be a ConfiguratorPresenterImpl and the value a PointOfInformation, or a cast fails.
 */
package app.chooser.controller

import app.chooser.controller.ConfiguratorHost as PoiClickObserver
import app.chooser.controller.ui.ConfiguratorPresenterImpl
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.functions.Consumer

class PointOfInformationConsumer<T : Any>(val owner: PoiClickObserver) :
    Consumer<T> {
    override fun accept(t: T) {
        (owner.getPresenter() as ConfiguratorPresenterImpl).onPoiiStatus(t as PointOfInformation)
    }
}
