/*
 * Holds a home slide of type TREND whose points may be null; getPois drops the nulls on every call
 * and keeps the rest in their order.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType

/**
 * A trend slide of the home screen: a photo with points opening furnitures.
 */
class Trend(
    id: Long,
    val position: Long,
    private val pois: List<PhotoPointOfInformation?>,
) : HomeSlide(id, HomeSlideType.TREND) {
    fun getPois(): List<PhotoPointOfInformation> = pois.filterNotNull()
}
