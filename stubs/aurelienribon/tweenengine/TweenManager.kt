// Stand-in for the aurelienribon tween engine, which no registry here serves: the manager that
// advances started tweens and timelines by each frame's delta.
package aurelienribon.tweenengine

import java.util.Collections

/**
 * Holds the started tweens and timelines, advances them on [update] and drops them once
 * finished or killed.
 */
class TweenManager {
    private val objects = ArrayList<BaseTween<*>>()
    private var paused = false

    internal fun add(tween: BaseTween<*>) {
        if (!objects.contains(tween)) objects.add(tween)
    }

    /** The running tweens and timelines. */
    fun getObjects(): List<BaseTween<*>> = Collections.unmodifiableList(objects)

    /** Stops every running tween and timeline where it is, with no further events. */
    fun killAll() {
        for (tween in objects) tween.killed = true
        objects.clear()
    }

    /** Holds every tween and timeline where it is until [resume]. */
    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /** Advances every running tween and timeline by [delta] seconds, unless paused. */
    fun update(delta: Float) {
        if (paused) return
        // A copy, as callbacks may start or kill tweens of this manager while it runs.
        for (tween in objects.toList()) {
            if (!tween.killed) tween.update(delta)
        }
        // The library drops finished or killed tweens at the next update's start, even paused;
        // this drops them now, and killAll at once.
        objects.removeAll { it.finished || it.killed }
    }
}
