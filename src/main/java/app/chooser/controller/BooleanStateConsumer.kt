package app.chooser.controller

import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows or hides point-of-interest details from a Boolean value.
 */
class BooleanStateConsumer<T>(val owner: PoiDetailsObserver) : Consumer<T> {
    override fun accept(@Suppress("NAME_SHADOWING") it: T) {
        owner.presenter.poi.setDetailsVisible(it as Boolean, false)
    }
}
