/*
 * A Runnable that holds the helper and a flag and, when run, calls helper.animate with that flag.
 */
package app.showcase

/**
 * Posted by [FadeAnimationHelper.showWhenAdapterEmpty] once the adapter was found empty: plays the
 * fade toward the helper's visibility at the time it runs.
 */
class AdapterOverlayVisibilityTask(private val helper: FadeAnimationHelper, private val animate: Boolean) : Runnable {
    override fun run() = helper.animate(animate)
}
