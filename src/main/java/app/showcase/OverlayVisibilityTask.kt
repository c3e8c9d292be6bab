/*
 * When run, it only forwards the stored animate flag to helper.animate, which reads the visibility
 * at that moment.
 */
package app.showcase

/**
 * Posted by [FadeAnimationHelper.show]: plays the fade toward the helper's visibility at the time
 * it runs, so a hide asked for meanwhile wins.
 */
class OverlayVisibilityTask(private val helper: FadeAnimationHelper, private val animate: Boolean) : Runnable {
    override fun run() = helper.animate(animate)
}
