// Stand-in for the aurelienribon tween engine, which no registry here serves: the callback
// that tweens and timelines notify of their events.
package aurelienribon.tweenengine

/**
 * Receives the events of a tween or timeline whose type is among its callback triggers.
 */
interface TweenCallback {
    fun onEvent(type: Int, source: BaseTween<*>)

    companion object {
        // Event flags, as the callers test them (1 begin, 8 complete; 9 for both as triggers).
        /** The tween starts running, once. */
        const val BEGIN = 0x01
        /** An iteration starts. */
        const val START = 0x02
        /** An iteration ends. */
        const val END = 0x04
        /** The tween has run to its end, once. */
        const val COMPLETE = 0x08
    }
}
