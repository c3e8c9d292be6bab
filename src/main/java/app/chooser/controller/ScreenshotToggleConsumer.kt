/*
 * Sets the presenter's poi visibility to the received Boolean, with false as the second argument.
 */
package app.chooser.controller

import io.reactivex.rxjava3.functions.Consumer

class ScreenshotToggleConsumer<T>(val owner: PoiVisibilityObserver) : Consumer<T> {
    override fun accept(t: T) {
        owner.presenter.poi.setVisible(t as Boolean, false)
    }
}
