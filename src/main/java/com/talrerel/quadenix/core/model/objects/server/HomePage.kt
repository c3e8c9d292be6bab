package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType

/**
 * The home page slide: a photo with shortcut buttons.
 */
class HomePage(id: Long, val shortcuts: List<HomePageShortcut>) : HomeSlide(id, HomeSlideType.HOMEPAGE)
