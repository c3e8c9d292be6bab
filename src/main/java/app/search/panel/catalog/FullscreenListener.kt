/*
 * The argument is the value updateFullscreenState computes and also returns.
 */
package app.search.panel.catalog

/** A view told whether the catalog takes the whole screen (drawer and fullscreen modes). */
interface FullscreenListener {
    fun onFullscreenStateChanged(fullscreen: Boolean)
}
