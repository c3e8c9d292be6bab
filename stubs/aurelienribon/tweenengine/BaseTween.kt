// Stand-in for the aurelienribon tween engine, which no registry here serves: what tweens and
// timelines share (time, state, callback, start on a manager).
package aurelienribon.tweenengine

/**
 * A tween or timeline that a [TweenManager] advances in time. [T] is the concrete type, which
 * the chained setters return.
 */
abstract class BaseTween<T> {
    private var callback: TweenCallback? = null

    // Only completion is reported unless the caller asks for more, as the callers that want the
    // begin event set the triggers explicitly.
    private var callbackTriggers = TweenCallback.COMPLETE

    /** Seconds since the start; negative while an enclosing sequence has not reached it. */
    internal var currentTime = 0f
    internal var began = false
    internal var finished = false
    internal var killed = false

    /** Seconds that this tween runs, once started. */
    internal abstract val fullDuration: Float

    fun setCallback(callback: TweenCallback?): T {
        this.callback = callback
        return self()
    }

    /** Sets which events (an or of [TweenCallback] flags) reach the callback. */
    fun setCallbackTriggers(flags: Int): T {
        callbackTriggers = flags
        return self()
    }

    /** Hands this tween to [manager], whose updates then advance it. */
    fun start(manager: TweenManager): T {
        manager.add(this)
        return self()
    }

    internal fun update(delta: Float) = advanceTo(currentTime + delta)

    /** Moves to [time] seconds after the start, applying values and firing events on the way. */
    internal abstract fun advanceTo(time: Float)

    internal fun callCallback(type: Int) {
        val callback = callback ?: return
        if (type and callbackTriggers != 0) callback.onEvent(type, this)
    }

    @Suppress("UNCHECKED_CAST")
    private fun self(): T = this as T
}
