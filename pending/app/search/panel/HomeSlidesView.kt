package app.search.panel

/**
 * The home screen, as its activity and fragments see it.
 */
interface HomeSlidesView : ScreenHost {
    /** Shows the home in its empty state: no slide selected, no panel open. */
    fun showEmpty()
}
