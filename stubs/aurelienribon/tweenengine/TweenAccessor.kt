// Stand-in for the aurelienribon tween engine, which no registry here serves: the accessor
// interface through which tweens read and write a target's values.
package aurelienribon.tweenengine

/**
 * Reads and writes the tweened values of targets of type [T]; registered per class with
 * [Tween.registerAccessor].
 */
interface TweenAccessor<T> {
    /** Writes the current values of [tweenType] into [returnValues] and returns how many. */
    fun getValues(target: T, tweenType: Int, returnValues: FloatArray): Int

    /** Applies the interpolated [newValues] of [tweenType] to [target]. */
    fun setValues(target: T, tweenType: Int, newValues: FloatArray)
}
