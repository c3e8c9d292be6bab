// Stand-in for the aurelienribon tween engine, which no registry here serves: a tween of one
// or more values of a target, read and written through the TweenAccessor registered for its
// class, eased from their values at begin to the target values over the duration.
package aurelienribon.tweenengine

/**
 * Interpolates the values of [tweenType] on [target] from what they are when the tween begins
 * to the values given to [target], over [duration] seconds.
 */
class Tween private constructor(
    private val target: Any,
    private val tweenType: Int,
    private val duration: Float,
    private val accessor: TweenAccessor<Any>
) : BaseTween<Tween>() {

    // Unset, the easing is quadratic in and out.
    private var equation: TweenEquation = TweenEquations.easeInOutQuad
    /**
     * Null unless set: with waypoints and no path this stub moves straight from start to target,
     * while the library's Tween.to sets a Catmull-Rom path.
     */
    private var path: TweenPath? = null
    private var targetValues = FloatArray(0)
    private val waypoints = ArrayList<FloatArray>()
    private var startValues = FloatArray(0)
    private var valueCount = 0

    override val fullDuration: Float get() = duration

    fun target(targetValue: Float): Tween {
        targetValues = floatArrayOf(targetValue)
        return this
    }

    fun target(targetValue1: Float, targetValue2: Float, targetValue3: Float): Tween {
        targetValues = floatArrayOf(targetValue1, targetValue2, targetValue3)
        return this
    }

    /** Adds a point that the [path] passes between the start and target values. */
    fun waypoint(targetValue: Float): Tween {
        // No limit is checked here; the library throws unless Tween.setWaypointsLimit raised its
        // limit, which is zero by default.
        waypoints.add(floatArrayOf(targetValue))
        return this
    }

    fun path(path: TweenPath): Tween {
        this.path = path
        return this
    }

    fun ease(easeEquation: TweenEquation): Tween {
        equation = easeEquation
        return this
    }

    override fun advanceTo(time: Float) {
        if (finished || killed) return
        currentTime = time
        if (time < 0f) return
        if (!began) {
            began = true
            // Start values are read at begin, so a tween later in a sequence starts from where
            // the earlier ones left the target.
            startValues = FloatArray(maxOf(COMBINED_ATTRIBUTES_LIMIT, targetValues.size))
            valueCount = minOf(accessor.getValues(target, tweenType, startValues), targetValues.size)
            callCallback(TweenCallback.BEGIN)
            callCallback(TweenCallback.START)
        }
        if (time >= duration) {
            applyProgress(1f)
            finished = true
            callCallback(TweenCallback.END)
            callCallback(TweenCallback.COMPLETE)
        } else {
            applyProgress(time / duration)
        }
    }

    private fun applyProgress(progress: Float) {
        // An accessor that reports no values (nothing to tween for this type) is left alone.
        if (valueCount == 0) return
        val t = equation.compute(progress)
        val path = path
        val values = FloatArray(valueCount)
        for (i in 0 until valueCount) {
            values[i] = if (path != null && waypoints.isNotEmpty()) {
                val points = FloatArray(waypoints.size + 2)
                points[0] = startValues[i]
                for (w in waypoints.indices) points[w + 1] = waypoints[w][i]
                points[points.size - 1] = targetValues[i]
                path.compute(t, points, points.size)
            } else {
                startValues[i] + (targetValues[i] - startValues[i]) * t
            }
        }
        accessor.setValues(target, tweenType, values)
    }

    companion object {
        // The callers' accessors report at most three values for one tween type.
        private const val COMBINED_ATTRIBUTES_LIMIT = 3

        private val registeredAccessors = HashMap<Class<*>, TweenAccessor<*>>()

        /** Makes [defaultAccessor] the accessor of [someClass] and its subclasses, replacing any. */
        @JvmStatic
        fun registerAccessor(someClass: Class<*>, defaultAccessor: TweenAccessor<*>) {
            registeredAccessors[someClass] = defaultAccessor
        }

        /** A tween of [tweenType] on [target] lasting [duration] seconds; set its target values. */
        @JvmStatic
        fun to(target: Any, tweenType: Int, duration: Float): Tween =
            Tween(target, tweenType, duration, accessorOf(target.javaClass))

        @Suppress("UNCHECKED_CAST")
        private fun accessorOf(targetClass: Class<*>): TweenAccessor<Any> {
            // The nearest registered superclass serves subclasses too.
            var type: Class<*>? = targetClass
            while (type != null) {
                registeredAccessors[type]?.let { return it as TweenAccessor<Any> }
                type = type.superclass
            }
            // The library also uses a target that implements TweenAccessor as its own accessor,
            // and throws only when the tween is started, not at Tween.to.
            throw IllegalArgumentException("No TweenAccessor was registered for $targetClass")
        }
    }
}
