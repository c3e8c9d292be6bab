// Stand-in for the aurelienribon tween engine, which no registry here serves: the easing
// equations that the callers pick.
package aurelienribon.tweenengine

/**
 * Easing equations.
 */
object TweenEquations {
    /** Quadratic ease in and out: accelerates over the first half, decelerates over the second. */
    @JvmField
    val easeInOutQuad: TweenEquation = object : TweenEquation() {
        override fun compute(t: Float): Float =
            if (t < 0.5f) 2f * t * t else 1f - 2f * (1f - t) * (1f - t)

        override fun toString() = "Quad.INOUT"
    }
}
