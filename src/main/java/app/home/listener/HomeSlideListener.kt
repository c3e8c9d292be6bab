/*
 * Callback handed the chosen slide and its index in the list.
 */
package app.home.listener

import com.talrerel.quadenix.core.model.objects.server.HomeSlide

/**
 * Told when a home slide is picked in the slides' list (HomeSlideAdapter).
 */
interface HomeSlideListener {
    fun onHomeSlideSelected(slide: HomeSlide, position: Int)
}
