package com.talrerel.quadenix.core.model.objects.server

/**
 * A trend slide of the home screen: a photo with points opening furnitures.
 */
class Trend(
    val id: Long,
    val position: Long,
    private val pois: List<PhotoPointOfInformation>,
) {
    // Set by the trend data once the photo documents are read; a trend without one is dropped.
    private var photo: Photo? = null

    fun getPois(): List<PhotoPointOfInformation> = pois

    fun photo(): Photo? = photo

    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }
}
