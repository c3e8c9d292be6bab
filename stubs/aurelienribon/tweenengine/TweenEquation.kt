// Stand-in for the aurelienribon tween engine, which no registry here serves: an easing
// equation.
package aurelienribon.tweenengine

/**
 * Maps linear progress in [0, 1] to eased progress.
 */
abstract class TweenEquation {
    abstract fun compute(t: Float): Float
}
