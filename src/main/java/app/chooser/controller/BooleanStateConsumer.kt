/*
 * Forwards a received Boolean to the host presenter's updateInAppPoi with false as the second
 * argument. The presenter must be a ConfiguratorPresenterImpl.
 */
package app.chooser.controller

import app.chooser.controller.ConfiguratorHost as PoiDetailsObserver
import app.chooser.controller.ui.ConfiguratorPresenterImpl
import io.reactivex.rxjava3.functions.Consumer

class BooleanStateConsumer<T : Any>(val owner: PoiDetailsObserver) : Consumer<T> {
    override fun accept(@Suppress("NAME_SHADOWING") it: T) {
        (owner.getPresenter() as ConfiguratorPresenterImpl).updateInAppPoi(it as Boolean, false)
    }
}
