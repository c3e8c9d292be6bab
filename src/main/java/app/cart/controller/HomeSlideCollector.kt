/*
 * Appends each received value, cast to HomeSlide, to the outer state's slide list; any other type
 * throws.
 */
package app.cart.controller

import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import io.reactivex.rxjava3.functions.Consumer

class HomeSlideCollector<T>(private val source: ScreenshotIndexCapture) : Consumer<T> {
    override fun accept(t: T) {
        source.outer.state.slides.add(t as HomeSlide)
    }
}
