// Stand-in for the aurelienribon tween engine, which no registry here serves: the path that
// interpolates a value through waypoints.
package aurelienribon.tweenengine

/**
 * Computes a value at eased progress t from the points of one attribute: its start value, the
 * waypoints, then its target value.
 */
interface TweenPath {
    fun compute(t: Float, points: FloatArray, pointsCnt: Int): Float
}
