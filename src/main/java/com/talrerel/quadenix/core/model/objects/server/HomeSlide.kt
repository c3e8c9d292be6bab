/*
 * Base of the home screen slides. The id and slide kind are fixed, while photo and url are filled
 * in after construction, so both are null until set. Slides order by id alone.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType

/**
 * A slide of the home screen: a home page or a trend, with its photo and an optional link.
 */
abstract class HomeSlide(private val id: Long, val type: HomeSlideType) : Comparable<HomeSlide> {
    // Set by the slide data once the photo documents are read.
    private var photo: Photo? = null

    /** Link the slide opens, when it has one. */
    var url: String? = null

    fun id(): Long = id

    fun photo(): Photo? = photo

    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    fun url(): String? = url

    // For HomeSlideAdapter: its list items hold comparable content; slides compare by id.
    override fun compareTo(other: HomeSlide): Int = id.compareTo(other.id)
}
