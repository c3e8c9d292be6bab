/*
 * set copies both values and returns this, so calls chain; toString prints the pair in
 * parentheses, e.g. (4.2, 3.1).
 */
package app.base.core.domain.geometry.vectors

/**
 * A pair of floats along x ([first]) and y ([second]): a camera's focal length or sensor size.
 * Mutable, as the camera fragments fill it in from the camera's parameters.
 */
class Vector2F(var first: Float, var second: Float) {
    /** Copies [other]'s values into this one. */
    fun set(other: Vector2F): Vector2F {
        first = other.first
        second = other.second
        return this
    }

    override fun toString() = "($first, $second)"
}
