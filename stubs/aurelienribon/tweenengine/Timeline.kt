// Stand-in for the aurelienribon tween engine, which no registry here serves: a group of tweens
// run one after the other (sequence) or together (parallel).
package aurelienribon.tweenengine

/**
 * Runs its tweens one after the other or all together, as one tween with its own callback.
 */
class Timeline private constructor(private val sequence: Boolean) : BaseTween<Timeline>() {
    private val children = ArrayList<BaseTween<*>>()

    override val fullDuration: Float
        get() = if (sequence) {
            children.fold(0f) { sum, child -> sum + child.fullDuration }
        } else {
            children.fold(0f) { longest, child -> maxOf(longest, child.fullDuration) }
        }

    fun push(tween: Tween): Timeline {
        // No check here: the library's push throws once the timeline has been started.
        children.add(tween)
        return this
    }

    override fun advanceTo(time: Float) {
        if (finished || killed) return
        currentTime = time
        if (time < 0f) return
        if (!began) {
            began = true
            callCallback(TweenCallback.BEGIN)
            callCallback(TweenCallback.START)
        }
        // In a sequence each child starts when the ones before it have run their durations.
        var offset = 0f
        for (child in children) {
            child.advanceTo(time - offset)
            // A callback may have killed this timeline meanwhile.
            if (killed) return
            if (sequence) offset += child.fullDuration
        }
        if (children.all { it.finished }) {
            finished = true
            callCallback(TweenCallback.END)
            callCallback(TweenCallback.COMPLETE)
        }
    }

    companion object {
        /** A timeline whose tweens run one after the other. */
        @JvmStatic
        fun createSequence(): Timeline = Timeline(true)

        /** A timeline whose tweens all run at once. */
        @JvmStatic
        fun createParallel(): Timeline = Timeline(false)
    }
}
