/*
 * set copies both fields and returns this, so calls chain; toString prints width x height, e.g.
 * 1920x1080. Zero or negative sizes are stored as given.
 */
package app.base.core.domain.geometry.vectors

/**
 * A size in pixels, [first] the width and [second] the height: the largest resolution a camera
 * reports. Mutable, as the camera fragments keep one instance and refresh it from each camera.
 */
class Resolution(var first: Int, var second: Int) {
    /** Copies [other]'s width and height into this one. */
    fun set(other: Resolution): Resolution {
        first = other.first
        second = other.second
        return this
    }

    override fun toString() = "${first}x$second"
}
